/*
 * Runs account registration on its own thread and shows a progress dialog throughout. The steps
 * run in a fixed order: mark the owner busy, show the dialog, register, log in, save the account
 * locally, then fetch validation info. A failed register or login step closes the dialog and stops
 * the task. Between steps the bar's target is raised and the current progress moves up to the old
 * target.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotOpenException;

import drarevan.product.hozom.data.IAccount;

final class RegisterTask extends Thread {
    private final AccountController owner;
    private IAccount account;

    public RegisterTask(AccountController owner, IAccount account) {
        this.owner = owner;
        this.account = account;
    }

    public final void run() {
        AccountController.markBusy(owner);
        AccountController.setProgressDialog(owner, new ProgressView(owner.width, owner.height, AccountController.getScreenManager(owner), "正在注册..."));
        // Both values scale with screen width over a 240-pixel base. Width 240 gives 190 and 15;
        // width 480 gives 380 and 30.
        AccountController.getProgressDialog(owner).setProgressRange(190 * owner.width / 240, 15 * owner.width / 240);
        AccountController.getProgressDialog(owner).start();

        boolean registered = AccountController.registerAccount(owner, account);
        if (!registered) {
            AccountController.closeProgressDialog(owner);
            return;
        }

        // The old target is read before it is raised by 10, and the current progress moves to that
        // old value.
        int progress = AccountController.getProgressDialog(owner).getTargetProgress();
        AccountController.getProgressDialog(owner).setTargetProgress(progress + 10);
        AccountController.getProgressDialog(owner).setProgress(progress);

        boolean isLoginSuccess = AccountController.loginAccount(owner, account);
        if (!isLoginSuccess) {
            AccountController.closeProgressDialog(owner);
            return;
        }

        try {
            // Storage failures are ignored, so the flow goes on to validation.
            owner.app.localStore.addAccount(account);
        }
        catch (RecordStoreNotOpenException e){
        }
        catch (RecordStoreFullException e){
        }
        catch (IOException e){
        }
        catch (RecordStoreException e){
        }


        progress = AccountController.getProgressDialog(owner).getTargetProgress();
        // Setting the target to the bar width lets the bar fill completely.
        AccountController.getProgressDialog(owner).setTargetProgress(AccountController.getProgressDialog(owner).getBarWidth());
        AccountController.getProgressDialog(owner).setProgress(progress);

        boolean validated = AccountController.fetchValidationInfo(owner);
        if (!validated) {
            return;
        }

        // The mode changes only when validation info exists; the dialog is closed in both cases.
        if (AccountController.getValidationInfo(owner) != null) {
            AccountController.setMode(owner, AccountController.getRegisterSuccessMode());
        }
        AccountController.closeProgressDialog(owner);
    }
}
