/*
 * Background task whose doInBackground deletes a sequence folder's files via
 * MainFrame.deleteFiles; done then reloads that same folder with the false flag and repaints the
 * preview.
 */
package solvazo;

import java.io.File;

final class SequenceCleanupWorker extends tasks.BackgroundTask
{
    private File sequenceDir;
    private MainFrame owner;
    
    SequenceCleanupWorker(MainFrame mf, String taskTitle, File deleteSequence)
    {
        super(taskTitle, true);
        owner = mf;
        sequenceDir = deleteSequence;
    }
    
    @Override
    protected final void done()
    {
        owner.loadSequence(sequenceDir, false);
        
        owner.preview.repaint();
    }
    
    @Override
    protected final Object doInBackground()
    {
        MainFrame.deleteFiles(sequenceDir);
        return "done.";
    }   
}
