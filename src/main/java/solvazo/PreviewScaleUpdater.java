/*
 * Runnable that sets the preview image scale from a slider value and repaints it.
 */
package solvazo;

final class PreviewScaleUpdater implements Runnable
{
    private int sliderValue;
    private PreviewController owner;
    
    PreviewScaleUpdater(PreviewController controller, int value)
    {
        owner = controller;
        sliderValue = value;
    }
    
    @Override
    public final void run()
    {
        // Scale falls linearly from 1 at value 0: 25 gives 0.5 and 50 gives 0.
        float scale = 1F - (sliderValue / 50F);
        owner.mainFrame.viewer.image.setScale(scale);
        owner.mainFrame.viewer.image.repaint();
    }
}
