/*
 * Builds a text-entry form from parallel arrays of labels, default values and input types, and
 * handles its OK and Cancel commands. On OK every field must be filled. The form title then
 * decides the extra checks and which controller receives the values: registration and login go to
 * an AccountController, and feedback and signature go to a ContactScreen, before the main screen
 * is shown again. Cancel returns to the main screen and, for registration, puts the account
 * controller back into register mode.
 */
package unnamed;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

public final class InputForm extends Form implements CommandListener {
    private BaseView controller;
    private TextField[] fields = null;

    public InputForm(BaseView controller, String title, String[] labels, String[] defaultValues, int[] inputTypes) {
        super(title);
        this.controller = controller;
        // If labels or types are missing or their lengths differ, or if the defaults have the
        // wrong length, no fields are created and fields stays null.
        if (labels != null && inputTypes != null && labels.length == inputTypes.length) {
            int fieldCount = labels.length;
            if (defaultValues != null && defaultValues.length != fieldCount) {
                return;
            }
            this.fields = new TextField[fieldCount];
            for (int i = 0; i < fieldCount; i++) {
                // Types 0 to 4 select ANY, PHONENUMBER, PASSWORD, EMAILADDR and URL; any other
                // value leaves -1 as the constraint.
                int constraints = -1;
                String defaultValue = null;
                if (inputTypes[i] == 0) {
                    constraints = TextField.ANY;
                } else if (inputTypes[i] == 1) {
                    constraints = TextField.PHONENUMBER;
                } else if (inputTypes[i] == 2) {
                    constraints = TextField.PASSWORD;
                } else if (inputTypes[i] == 3) {
                    constraints = TextField.EMAILADDR;
                } else if (inputTypes[i] == 4) {
                    constraints = TextField.URL;
                }
                if (defaultValues != null) {
                    defaultValue = defaultValues[i];
                }
                // Every field accepts at most 255 characters, and a null default leaves the field
                // empty.
                this.fields[i] = new TextField(labels[i], defaultValue, 255, constraints);
                append(this.fields[i]);
            }
        }
        // commandAction matches on these labels, so the strings must stay identical.
        addCommand(new Command("确定", Command.OK, 1));
        addCommand(new Command("取消", Command.CANCEL, 1));
        setCommandListener(this);
    }

    @Override
    public final void commandAction(Command cmd, Displayable caller) {
        if (cmd.getLabel().equals("确定")) {
            // Every field must be non-empty. The first empty one shows a modal alert and stops
            // processing.
            String[] values = new String[this.fields.length];
            for (int i = 0; i < this.fields.length; i++) {
                String value = this.fields[i].getString();
                if (value == null || value.equals("")) {
                    Alert alert = new Alert("填写不完整");
                    alert.setString(new StringBuffer().append(this.fields[i].getLabel()).append("不能为空").toString());
                    alert.setTimeout(Alert.FOREVER);
                    this.controller.midlet.display.setCurrent(alert);
                    return;
                }
                values[i] = this.fields[i].getString();
            }
            String title = getTitle();
            // Other forms (e.g. signature editing, verification code) only return to the main screen
            if (title.equals("注册")) {
                // Registration expects the phone number in the third field and the password and
                // its confirmation in the fourth and fifth.
                if (!isValidPhone(values[2])) {
                    return;
                }
                if (!fields[3].getString().equals(fields[4].getString())) {
                    Alert alert = new Alert("资料填写不正确");
                    alert.setString("密码不一致!");
                    controller.midlet.display.setCurrent(alert);
                    return;
                }
                ((AccountController) controller).setFieldValues(values);
            } else if (title.equals("登录")) {
                ((AccountController) controller).setFieldValues(values);
            } else if (title.equals("换号绑定")) {
                // For rebinding, only the phone number in the first field is checked, and the
                // values go to no controller.
                if (!isValidPhone(values[0])) {
                    return;
                }
            } else if (title.equals("建议/意见")) {
                ((ContactScreen) controller).setFieldValues(values);
            } else if (title.equals("签名")) {
                ((ContactScreen) controller).setFieldValues(values);
            }
            // This is reached only when all checks pass; a failed check returns earlier and leaves
            // its alert on screen.
            this.controller.midlet.display.setCurrent(this.controller.midlet.mainScreen);
        } else if (cmd.getLabel().equals("取消")) {
            this.controller.midlet.display.setCurrent(this.controller.midlet.mainScreen);
            if (getTitle().equals("注册")) {
                ((AccountController) this.controller).enterRegisterMode();
            }
        }
    }

    /**
     * Accepts only 11-character strings that start with 13 or 15, e.g. 13812345678 passes and
     * 12812345678 fails. On failure it shows an alert itself, so callers just return.
     */
    private boolean isValidPhone(String phone) {
        if (phone == null) {
            // A null number fails without an alert.
            return false;
        }
        if ((!phone.startsWith("13") && !phone.startsWith("15")) || phone.length() != 11) {
            Alert alert = new Alert("资料填写不正确");
            alert.setString("手机号不正确!");
            this.controller.midlet.display.setCurrent(alert);
            return false;
        }
        return true;
    }
}
