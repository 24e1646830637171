/*
 * Builds a form for inviting one contact by SMS, showing a prompt and an editable message taken
 * from AppMain.invitation. The send command starts run() on a new thread and at once returns the
 * display to the navigator's game screen, while the back command only returns. run() sends the
 * field's current text to the contact's phone and, only when sending reports success, stores the
 * contact's name, phone and a timestamp as a record through an InvitationManager, closing the
 * manager on success and on each record-store or IO failure.
 */
package unnamed;

import java.io.IOException;
import java.util.Date;
import java.util.Hashtable;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotOpenException;

import drarevan.product.hozom.data.InvitationReport;

/**
 * 邀请表单.
 *
 */

public final class InvitationForm
        extends Form implements Runnable, CommandListener {

   // Member vars--------------------------------------------------------------

   /**
    * The prompt text.
    */
   private StringItem promptItem = null;

   /**
    * The message edit field.
    */
   private TextField messageField = null;

   /**
    * The contact name.
    */
   private String contactName = null;

   /**
    * The contact phone.
    */
   private String contactPhone  = null;

   /**
    * The app navigator.
    */
   private BaseView navigator = null;

   // Constructors-------------------------------------------------------------

   /**
    * Creates the invitation form.
    * @param navigator the app navigator
    * @param contactName  the name of the invited contact
    * @param contactPhone  the phone number of the invited contact
    */
   public InvitationForm(final BaseView navigator,
         final String contactName, final String contactPhone) {

      super("邀请");
      this.navigator = navigator;
      this.contactName = contactName;
      this.contactPhone = contactPhone;

      promptItem = new StringItem("提示信息:",
            AppMain.invitation.getPrompt());

      String message = AppMain.invitation.getMessage();
      String placeholder = "{$contactName}";
      // Only the first placeholder is replaced; for example "Hi {$contactName}!" with contactName
      // "Ann" becomes "Hi Ann!", and a second placeholder would stay as typed. A null contactName
      // is concatenated as the text "null".
      if (message != null && (message.indexOf(placeholder) != -1)) {
         int index = message.indexOf(placeholder);
         int length = placeholder.length();
         message = message.substring(0, index) + contactName
            + message.substring(index + length);
      }
      // MIDP's TextField rejects initial text longer than its maximum size with an
      // IllegalArgumentException, so a message over 255 characters after substitution fails here.
      messageField = new TextField("发送内容:",
            message, 255, TextField.ANY);

      this.append(promptItem);
      this.append(messageField);
      this.addCommand(new Command("返回", Command.BACK, 1));
      this.addCommand(new Command("确定发送", Command.OK, 1));
      this.setCommandListener(this);
   }

    /**
     * {@inheritDoc}.
     * @see javax.microedition.lcdui.CommandListener
     * #commandAction(Command, Displayable)
     */
    public void commandAction(final Command c, final Displayable s) {
        // Commands are told apart by label text, so these strings must match the labels given to
        // the two commands added in the constructor.
        if (c.getLabel().equals("确定发送")) {
            // Sending runs off the event thread and the screen switches before it ends, so nothing
            // on this form ever shows the send result.
            new Thread(this).start();
            navigator.midlet.display.setCurrent(
                    navigator.gameScreen);
        } else if (c.getLabel().equals("返回")) {
            navigator.midlet.display.setCurrent(
                    navigator.gameScreen);
        }
    }

   /**
    * {@inheritDoc}.
    * @see java.lang.Runnable#run()
    */
   public void run() {
      // The message is read from the field when the thread runs, so it includes the user's edits.
      if (AppMain.sendSms(messageField.getString(), contactPhone)) {
         InvitationManager manager = new InvitationManager();
         InvitationReport report = new InvitationReport(
               contactName, contactPhone, new Date());
         try {
            // Null values get no key because Hashtable rejects them; the time is kept as a Long of
            // epoch milliseconds.
            Hashtable record = new Hashtable();
            if (report.getInviteeName() != null) {
               record.put("Name", report.getInviteeName());
            }
            if (report.getInviteePhone() != null) {
               record.put("Phone", report.getInviteePhone());
            }
            if (report.getTimestamp() != null) {
               record.put("Time", new Long(report.getTimestamp().getTime()));
            }
            manager.recordStore.addRecord(record);
            manager.close();
         } catch (RecordStoreNotOpenException e) {
            // failures to record the invitation are ignored, but the store is still closed
            manager.close();
            return;
         } catch (RecordStoreFullException e) {
            manager.close();
            return;
         } catch (IOException e) {
            manager.close();
            return;
         } catch (RecordStoreException e) {
            manager.close();
            return;
         }
      }
   }
}
