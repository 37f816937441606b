/*
 * Runs the workflow's actions in two passes. The first pass tokenizes and checks every object; if
 * any object fails, the method returns 16 before any action runs. The second pass sends each
 * object, in list order, to the Action class that matches its concrete FMObject subclass, and
 * stops after the first non-zero result. Before each action it clears MQFM.globalErrorText, and
 * after each action it records the object in MQFM.actionObjectValues. MQFM.doWork receives the
 * returned code and starts OnError when it is non-zero.
 */
package biz.calvovia.mqfm.action.handlers;

import biz.calvovia.mqfm.MQFM;
import biz.calvovia.mqfm.action.objects.AppendObject;
import biz.calvovia.mqfm.action.objects.CopyObject;
import biz.calvovia.mqfm.action.objects.DecryptFileObject;
import biz.calvovia.mqfm.action.objects.DeleteObject;
import biz.calvovia.mqfm.action.objects.EncryptFileObject;
import biz.calvovia.mqfm.action.objects.ExecuteObject;
import biz.calvovia.mqfm.action.objects.FMObject;
import biz.calvovia.mqfm.action.objects.IfObject;
import biz.calvovia.mqfm.action.objects.LaunchObject;
import biz.calvovia.mqfm.action.objects.MergeObject;
import biz.calvovia.mqfm.action.objects.MergeSortObject;
import biz.calvovia.mqfm.action.objects.MoveObject;
import biz.calvovia.mqfm.action.objects.PutQuitObject;
import biz.calvovia.mqfm.action.objects.ReceiveObject;
import biz.calvovia.mqfm.action.objects.RenameObject;
import biz.calvovia.mqfm.action.objects.ReplaceTextObject;
import biz.calvovia.mqfm.action.objects.ScheduleObject;
import biz.calvovia.mqfm.action.objects.SendEmailObject;
import biz.calvovia.mqfm.action.objects.SendObject;
import biz.calvovia.mqfm.action.objects.SleepObject;
import biz.calvovia.mqfm.action.objects.SortObject;
import biz.calvovia.mqfm.action.objects.TarObject;
import biz.calvovia.mqfm.action.objects.TouchObject;
import biz.calvovia.mqfm.action.objects.UnTarObject;
import biz.calvovia.mqfm.action.objects.UnZipObject;
import biz.calvovia.mqfm.action.objects.WatchObject;
import biz.calvovia.mqfm.action.objects.ZipObject;
import biz.calvovia.mqfm.actions.AppendAction;
import biz.calvovia.mqfm.actions.CopyAction;
import biz.calvovia.mqfm.actions.DecryptFileAction;
import biz.calvovia.mqfm.actions.DeleteAction;
import biz.calvovia.mqfm.actions.EncryptFileAction;
import biz.calvovia.mqfm.actions.ExecuteAction;
import biz.calvovia.mqfm.actions.IfAction;
import biz.calvovia.mqfm.actions.LaunchAction;
import biz.calvovia.mqfm.actions.MergeAction;
import biz.calvovia.mqfm.actions.MergeSortAction;
import biz.calvovia.mqfm.actions.MoveAction;
import biz.calvovia.mqfm.actions.PutQuitAction;
import biz.calvovia.mqfm.actions.ReceiveAction;
import biz.calvovia.mqfm.actions.RenameAction;
import biz.calvovia.mqfm.actions.ReplaceTextAction;
import biz.calvovia.mqfm.actions.ScheduleAction;
import biz.calvovia.mqfm.actions.SendAction;
import biz.calvovia.mqfm.actions.SendEmailAction;
import biz.calvovia.mqfm.actions.SleepAction;
import biz.calvovia.mqfm.actions.SortAction;
import biz.calvovia.mqfm.actions.TarAction;
import biz.calvovia.mqfm.actions.TouchAction;
import biz.calvovia.mqfm.actions.UnTarAction;
import biz.calvovia.mqfm.actions.UnZipAction;
import biz.calvovia.mqfm.actions.WatchAction;
import biz.calvovia.mqfm.actions.ZipAction;

import java.util.ArrayList;

/**
 * Process the Actions that are defined in the MQFM XML file.
 *
 */
public class ProcessActions
{
    /**
     * Hidden constructor.
     */
    private ProcessActions()
    {
    }

    /**
     * Main routine to process the Actions. The Actions are performed one 
     * after another in the order that they are defined in the XML file,
     * stopping at the first Action that returns a non-zero code.
     * 
     * @param actions list of actions to process
     * @return error code to pass onto an OnError setting
     */
    public static int doWork(ArrayList<FMObject> actions)
    {
        // The result is 0 when every action succeeds, 16 for a validation failure or an exception,
        // 99 for an unrecognised object, and otherwise the failing action's own code. An empty
        // list skips both loops and returns 0.
        int exitCode = 0;
        // Declared outside both loops so the catch blocks can name the action that was being
        // handled when the failure happened.
        FMObject fmo = null;

        /*
         * Tokenize and check all actions first! 
         */
        try
        {
            // The whole list is validated before anything runs. If the third of five actions fails
            // its check, even the first action does nothing.
            for (int i = 0; i < actions.size(); i++)
            {
                fmo = actions.get(i);
                fmo.performTokenization();
                fmo.checkObject();
            }
        }
        catch (IllegalArgumentException e)
        {
            // The action name is put before the message so the OnError Execute job, which receives
            // globalErrorText, can tell which action was rejected.
            MQFM.logger.fatal("IllegalArgumentException: " + fmo.actionName + " Action : " + e.getLocalizedMessage());
            MQFM.globalErrorText = fmo.actionName + " Action : " + e.getLocalizedMessage();
            exitCode = 16;
        }
        catch (Exception e)
        {
            // Any other validation failure is treated the same way as an IllegalArgumentException:
            // the message is recorded, the code is 16, and the loop ends at the first bad object.
            MQFM.logger.fatal("Exception: " + fmo.actionName + " Action : " + e.getLocalizedMessage());
            MQFM.globalErrorText = fmo.actionName + " Action : " + e.getLocalizedMessage();
            exitCode = 16;
        } 
        // Returns before the run loop, so no action executes after a failed check.
        if (exitCode != 0) return exitCode;
        /*
         * Finished tokenizing and checking...
         */

        try
        {
            // The exitCode == 0 condition ends the loop after the first failure. For actions A, B
            // and C, if B returns 8 then C never runs and 8 is returned.
            for (int i=0; i < actions.size() && exitCode == 0; i++)
            {
                // Clearing the text before each action means that after a failure it holds only
                // what the failing action set, not an earlier message.
                MQFM.globalErrorText = null;

                fmo = actions.get(i);

                // dispatch to appropriate processing
                if (fmo instanceof SendObject)
                {
                    // Each branch wraps the object in a new Action of the matching type, and that
                    // Action's doWork result becomes exitCode.
                    SendAction sa = new SendAction((SendObject)fmo);

                    exitCode = sa.doWork();
                }
                else if (fmo instanceof WatchObject)
                {
                    WatchAction wa = new WatchAction((WatchObject)fmo);

                    exitCode = wa.doWork();
                }
                else if (fmo instanceof ReceiveObject)
                {
                    ReceiveAction ra = new ReceiveAction((ReceiveObject)fmo);
                    
                    exitCode = ra.doWork();
                }
                else if (fmo instanceof PutQuitObject)
                {
                    PutQuitAction pqa = new PutQuitAction((PutQuitObject)fmo);
                    
                    exitCode = pqa.doWork();
                }
                else if (fmo instanceof ExecuteObject)
                {
                    ExecuteAction xa = new ExecuteAction((ExecuteObject)fmo);

                    exitCode = xa.doWork();
                }
                else if (fmo instanceof IfObject)
                {
                    IfAction xa = new IfAction((IfObject)fmo);
                    
                    exitCode = xa.doWork();
                }
                else if (fmo instanceof LaunchObject)
                {
                    LaunchAction xa = new LaunchAction((LaunchObject)fmo);

                    exitCode = xa.doWork();
                }
                else if (fmo instanceof ScheduleObject)
                {
                    ScheduleAction sa = new ScheduleAction((ScheduleObject)fmo);

                    exitCode = sa.doWork();
                }
                else if (fmo instanceof SendEmailObject)
                {
                    // SendEmailAction is the same class MQFM.handleOnError uses for the OnError
                    // email.
                    SendEmailAction seo = new SendEmailAction((SendEmailObject)fmo);
                    
                    exitCode = seo.doWork();
                }
                else if (fmo instanceof SleepObject)
                {
                    SleepAction xa = new SleepAction((SleepObject)fmo);
                    
                    exitCode = xa.doWork();
                }
                else if (fmo instanceof AppendObject)
                {
                    AppendAction xa = new AppendAction((AppendObject)fmo);
                    
                    exitCode = xa.doWork();
                }
                else if (fmo instanceof CopyObject)
                {
                    CopyAction xa = new CopyAction((CopyObject)fmo);
                    
                    exitCode = xa.doWork();
                }
                else if (fmo instanceof DecryptFileObject)
                {
                	DecryptFileAction xa = new DecryptFileAction((DecryptFileObject)fmo);
                    
                    exitCode = xa.doWork();
                }
                else if (fmo instanceof DeleteObject)
                {
                    DeleteAction xa = new DeleteAction((DeleteObject)fmo);
                    
                    exitCode = xa.doWork();
                }
                else if (fmo instanceof EncryptFileObject)
                {
                	EncryptFileAction xa = new EncryptFileAction((EncryptFileObject)fmo);
                    
                    exitCode = xa.doWork();
                }
                else if (fmo instanceof MergeObject)
                {
                	MergeAction xa = new MergeAction((MergeObject)fmo);
                    
                    exitCode = xa.doWork();
                }
                else if (fmo instanceof MergeSortObject)
                {
                	MergeSortAction xa = new MergeSortAction((MergeSortObject)fmo);
                    
                    exitCode = xa.doWork();
                }
                else if (fmo instanceof MoveObject)
                {
                    MoveAction xa = new MoveAction((MoveObject)fmo);
                    
                    exitCode = xa.doWork();
                }
                else if (fmo instanceof RenameObject)
                {
                    RenameAction xa = new RenameAction((RenameObject)fmo);
                    
                    exitCode = xa.doWork();
                }
                else if (fmo instanceof ReplaceTextObject)
                {
                    ReplaceTextAction xa = new ReplaceTextAction((ReplaceTextObject)fmo);

                    exitCode = xa.doWork();
                }
                else if (fmo instanceof SortObject)
                {
                	SortAction xa = new SortAction((SortObject)fmo);
                    
                    exitCode = xa.doWork();
                }
                else if (fmo instanceof TarObject)
                {
                	TarAction xa = new TarAction((TarObject)fmo);
                    
                    exitCode = xa.doWork();
                }
                else if (fmo instanceof TouchObject)
                {
                    TouchAction xa = new TouchAction((TouchObject)fmo);
                    
                    exitCode = xa.doWork();
                }
                else if (fmo instanceof UnTarObject)
                {
                	UnTarAction xa = new UnTarAction((UnTarObject)fmo);
                    
                    exitCode = xa.doWork();
                }
                else if (fmo instanceof UnZipObject)
                {
                	UnZipAction xa = new UnZipAction((UnZipObject)fmo);
                    
                    exitCode = xa.doWork();
                }
                else if (fmo instanceof ZipObject)
                {
                	ZipAction xa = new ZipAction((ZipObject)fmo);
                    
                    exitCode = xa.doWork();
                }
                else
                {
                    // An object matching none of the branches returns 99, and the loop condition
                    // then stops the run.
                    MQFM.logger.fatal("Unknown action selected: " + fmo.toString());
                    exitCode = 99;
                }
                
                // The object is recorded after dispatch, even when its code is non-zero. A label
                // "L1" with action "Copy" gives the key "L1_Copy". A null labelName gives
                // "null_Copy", and a repeated key replaces the earlier object.
                MQFM.actionObjectValues.put(fmo.labelName + "_" + fmo.actionName, fmo);
            }
        }
        catch (Exception e)
        {
            // An exception thrown from an action's doWork returns 16. The put above is skipped, so
            // that object is not recorded, and this catch leaves globalErrorText as the action set
            // it.
            MQFM.logger.fatal("Exception: " + fmo.actionName + " Action : " + e.getLocalizedMessage());
            exitCode = 16;
        } 

        return exitCode;
    }
}
