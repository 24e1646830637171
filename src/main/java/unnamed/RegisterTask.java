package unnamed;

import java.io.IOException;

import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotOpenException;

import drarevan.product.hozom.data.IAccount;

/**
 * Background job that registers the account, logs in with it, stores it locally and then fetches
 * validation info, advancing one progress dialog through each step.
 */
final class RegisterTask extends Thread {
    private final LoginView owner;
    private IAccount account;

    public RegisterTask(LoginView owner, IAccount dialog) {
        this.owner = owner;
        this.account = dialog;
    }

    public final void run() {
        LoginView.markBusy(owner);
        LoginView.setProgressDialog(owner, new ProgressView(owner.screenWidth, owner.screenHeight, LoginView.getScreenManager(owner), "正在注册..."));
        // Range values scale from a 240-pixel-wide layout, e.g. at width 176 they become 139 and
        // 11.
        LoginView.getProgressDialog(owner).setProgressRange(190 * owner.screenWidth / 240, 15 * owner.screenWidth / 240);
        LoginView.getProgressDialog(owner).start();

        // A failed registration closes the dialog and ends the task, so login is never tried.
        boolean registered = LoginView.registerAccount(owner, account);
        if (!registered) {
            LoginView.closeProgressDialog(owner);
            return;
        }

        // The current target becomes the drawn position and the target moves 10 further.
        int progress = LoginView.getProgressDialog(owner).getTargetProgress();
        LoginView.getProgressDialog(owner).setTargetProgress(progress + 10);
        LoginView.getProgressDialog(owner).setProgress(progress);

        boolean isLoginSuccess = LoginView.loginAccount(owner, account);
        if (!isLoginSuccess) {
            LoginView.closeProgressDialog(owner);
            return;
        }

        try {
            AppContext context = owner;
            context.appContext2.localStore.addAccount(account);
        }
        catch (RecordStoreNotOpenException e){
        }
        catch (RecordStoreFullException e){
        }
        catch (IOException e){
        }
        catch (RecordStoreException e){
        }


        // After the local save, the target jumps to the full bar width so the bar runs to its end
        // during validation.
        progress = LoginView.getProgressDialog(owner).getTargetProgress();
        LoginView.getProgressDialog(owner).setTargetProgress(LoginView.getProgressDialog(owner).getBarWidth());
        LoginView.getProgressDialog(owner).setProgress(progress);

        boolean validated = LoginView.fetchValidationInfo(owner);
        if (!validated) {
            return;
        }

        if (LoginView.getValidationInfo(owner) != null) {
            LoginView.setMode(owner, LoginView.getRegisterSuccessMode());
        }
        LoginView.closeProgressDialog(owner);
    }
}
