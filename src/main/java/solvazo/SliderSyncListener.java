/*
 * Mirrors any slider it listens to onto the slider in the control panel's slider panel, looking
 * the target up on every event and writing only when the two values differ.
 */
package solvazo;

import javax.swing.JSlider;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

final class SliderSyncListener implements ChangeListener
{
    private MainFrame owner;
    
    SliderSyncListener(MainFrame mainFrame)
    {
        owner = mainFrame;
    }
    
    @Override
    public final void stateChanged(ChangeEvent e)
    {
        JSlider source = (JSlider)e.getSource();
        JSlider target = owner.controls.getSliderPanel().getSlider();
        if (source.getValue() != target.getValue())
        {
            target.setValue(source.getValue());
        }
    }
}
