/*
 * Asks the upgrade service which upgrade mode applies to this client and shows a matching form. As
 * that form's command listener, it then opens the upgrade URL and exits, exits directly, or
 * returns to the main screen. upgradeInfo is kept from the check so that commandAction can read
 * the URL later. checkUpgrade must therefore run before any command arrives.
 */
package unnamed;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.midlet.MIDlet;

import drarevan.product.hozom.HozomMid;
import drarevan.product.hozom.data.UpgradeInformation;

public final class UpgradeChecker implements CommandListener {
    /**
     * Filled by checkUpgrade; commandAction reads the upgrade URL from it.
     */
    private UpgradeInformation upgradeInfo;
    private MIDlet midlet;
    /**
     * Set only in the OPTIONAL branch, and read when "选择" is handled.
     */
    private ChoiceGroup choice;

    public UpgradeChecker(MIDlet midlet) {
        this.midlet = midlet;
        this.upgradeInfo = null;
    }

    /**
     * platformRequest hands the URL to the platform, and the MIDlet is then destroyed. On
     * ConnectionNotFoundException neither happens, and the app keeps running on the current
     * screen.
     */
    private static void openUrl(String url, MIDlet midletApp) {
        try {
            midletApp.platformRequest(url);
            midletApp.notifyDestroyed();
        }
        catch (ConnectionNotFoundException e) {
        }
    }

    public final boolean checkUpgrade() {
        Object[] params = { AppMain.clientInfo };
        // Resolved once and shared by all instances, because the field is static.
        if (classCache == null) {
            classCache = loadClass("drarevan.product.hozom.data.UpgradeInformation");
        }

        RpcCall call = new RpcCall("queryUpgrades", params);
        RpcClient client = new RpcClient(AppMain.upgradePath);

        try {
            client.invoke(call);
            // A null or wrongly typed result throws, and the catch below turns that into false.
            upgradeInfo = (UpgradeInformation) client.result;

            String upgradingMode = upgradeInfo.getUpgradingMode();
            System.out.println("mode:" + upgradingMode);
            // Modes are compared as exact strings. A null mode throws and yields false, and an
            // unknown mode falls through to false.
            if (upgradingMode.equals("NEGLECTING")) {
                return false;
            }
            else if (upgradingMode.equals("MANDATORY")) {
                Form mandatoryUpgradeForm = new Form("版本升级");
                mandatoryUpgradeForm.append("您好！软件已经全面升级，需要下载新的版本才能继续使用，更新or退出软件？");
                mandatoryUpgradeForm.addCommand(new Command("更新", Command.OK, 1));
                mandatoryUpgradeForm.addCommand(new Command("退出", Command.EXIT, 1));
                mandatoryUpgradeForm.setCommandListener(this);
                ((HozomMid) midlet).display.setCurrent(mandatoryUpgradeForm);
                // Only the mandatory mode returns true; its form offers update or exit, with no
                // way back to the main screen.
                return true;
            }
            else if (upgradingMode.equals("OPTIONAL")) {
                Form optionalUpgradeForm = new Form("更新");
                choice = new ChoiceGroup("软件有最新版本,是否更新?", Choice.EXCLUSIVE, new String[] { "更新版本", "不更新" }, null);
                optionalUpgradeForm.append(choice);
                optionalUpgradeForm.addCommand(new Command("选择", Command.OK, 1));
                optionalUpgradeForm.setCommandListener(this);
                ((HozomMid) midlet).display.setCurrent(optionalUpgradeForm);
                // Returns false even though the optional form is now showing.
                return false;
            }
            else {
                return false;
            }
        }
        catch (Exception e) {
            // Any network, cast or parsing failure is treated as if no upgrade exists.
            return false;
        }
    }

    public final void commandAction(Command c, Displayable s) {
        // Commands are told apart by label, so these strings must match the labels created in
        // checkUpgrade.
        if (c.getLabel().equals("选择")) {
            // Index 0 is "更新版本", the first option given to the ChoiceGroup.
            if (choice.getSelectedIndex() == 0) {
                openUrl(upgradeInfo.getUpgradingURL(), midlet);
            }
            else {
                ((HozomMid) midlet).display.setCurrent(((HozomMid) midlet).mainScreen);
            }
        }
        else if (c.getLabel().equals("退出")) {
            // Exits without opening the upgrade URL.
            midlet.notifyDestroyed();
        }
        else if (c.getLabel().equals("更新")) {
            openUrl(upgradeInfo.getUpgradingURL(), midlet);
        }
    }

    private static Class classCache;

    private static Class loadClass(String className) {
        try {
            return Class.forName(className);
        }
        catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
