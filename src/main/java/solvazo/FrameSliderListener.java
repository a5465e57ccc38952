/*
 * Turns slider moves into deferred seeks: each change reads the slider value, checks it against
 * the table selection when the frame restricts selection, and queues a FrameSeekTask carrying this
 * listener and the value with invokeLater.
 */
package solvazo;

import javax.swing.JSlider;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

final class FrameSliderListener implements ChangeListener
{
    final MainFrame frame;
    
    FrameSliderListener(MainFrame mainFrame)
    {
        frame = mainFrame;
    }
    
    @Override
    public final void stateChanged(ChangeEvent e)
    {
        int frameNumber = ((JSlider)e.getSource()).getValue();
        
        // only follow the slider onto rows that are part of the table selection
        if (frame.isSelectionRestricted())
        {
            // Slider values are matched directly against selected row indices, so frame n means
            // row n; an empty selection blocks every move.
            int[] selection = frame.sequenceTable.getSelectedRows();
            boolean found = false;
            for (int row = 0; row < selection.length; row++)
            {
                if (frameNumber == selection[row])
                {
                    found = true;
                    break;
                }
            }
            if (!found)
            {
                return;
            }
        }

        SwingUtilities.invokeLater(new FrameSeekTask(this, frameNumber));
    }
}
