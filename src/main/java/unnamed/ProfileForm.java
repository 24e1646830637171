/*
 * A form for editing the user's profile. The constructor fills ten input fields from a Profile, or
 * from a blank Profile when it is null. The mobile number is kept aside without a field, so it
 * passes through unchanged. OK with a birthday set builds a new Profile from the fields, passes it
 * to the owner screen, and returns to the main screen. OK without a birthday shows an alert.
 * Cancel returns to the main screen without saving.
 */
package unnamed;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.DateField;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.TextField;

import drarevan.product.hozom.HozomMid;
import drarevan.product.hozom.data.Profile;

/**
 * ProfileForm
 */
public final class ProfileForm extends Form implements CommandListener {

    /** nameField */
    private TextField nameField;

    /** homePhoneField */
    private TextField homePhoneField;

    /** workPhoneField */
    private TextField workPhoneField;

    /** organizationField */
    private TextField organizationField;

    /** positionField */
    private TextField positionField;

    /** birthdayField */
    private DateField birthdayField;

    /** emailField */
    private TextField emailField;

    /** websiteField */
    private TextField websiteField;

    /** qqField */
    private TextField qqField;

    /** msnField */
    private TextField msnField;

    /** owner */
    private ContactScreen owner;

    /** midlet */
    private HozomMid midlet;

    /** mobilePhone */
    private String mobilePhone;

    /**
     * the Constructor
     * 
     * @param title
     *            form title
     * @param profile
     *            profile
     * @param owner
     *            owner
     * @param midlet
     *            midlet
     */
    public ProfileForm(String title, Profile profile, ContactScreen owner, HozomMid midlet) {
        super(title);

        if (profile == null) {
            profile = new Profile();
        }

        this.owner = owner;
        this.midlet = midlet;

        // TextField rejects initial text longer than its maximum size or invalid for its
        // constraints. That means the profile's name and phones must fit in 18 characters and the
        // other fields in 255.
        nameField = new TextField("真实姓名", profile.getName(), 18, TextField.ANY);
        // The mobile number gets no input field, so the user cannot edit it here. It is copied
        // back into the saved profile unchanged.
        mobilePhone = profile.getMobilePhone();
        homePhoneField = new TextField("宅电", profile.getHomePhone(), 18, TextField.PHONENUMBER);
        workPhoneField = new TextField("办公电话", profile.getWorkPhone(), 18, TextField.PHONENUMBER);
        organizationField = new TextField("公司", profile.getOrganization(), 255, TextField.ANY);
        positionField = new TextField("职位", profile.getPosition(), 255, TextField.ANY);

        birthdayField = new DateField("生日", DateField.DATE);

        if (profile.getBirthday() != null) {
            birthdayField.setDate(profile.getBirthday());
        }

        emailField = new TextField("邮箱", profile.getEmail(), 255, TextField.EMAILADDR);
        websiteField = new TextField("博客", profile.getWebsite(), 255, TextField.URL);
        qqField = new TextField("QQ", profile.getQq(), 255, TextField.NUMERIC);
        msnField = new TextField("MSN", profile.getMsn(), 255, TextField.EMAILADDR);

        // Fields are shown in this order, which puts the birthday right after the phone numbers.
        Item[] items = { nameField, homePhoneField, workPhoneField, birthdayField, organizationField, positionField,
                emailField, websiteField, qqField, msnField };

        for (int i = 0; i < items.length; i++) {
            this.append(items[i]);
        }

        // commandAction identifies commands by their label text, so these labels must stay
        // identical to the ones compared there.
        this.addCommand(new Command("确定", Command.OK, 1));
        this.addCommand(new Command("取消", Command.CANCEL, 1));

        this.setCommandListener(this);
    }

    public final void commandAction(Command command, Displayable displayable) {
        if ("确定".equals(command.getLabel())) {
            // DateField returns null when no date was entered, so a birthday is required before
            // saving.
            if (birthdayField.getDate() != null) {
                Profile profile = new Profile();

                profile.setName(nameField.getString());
                profile.setMobilePhone(mobilePhone);
                profile.setHomePhone(homePhoneField.getString());
                profile.setWorkPhone(workPhoneField.getString());
                profile.setBirthday(birthdayField.getDate());
                profile.setOrganization(organizationField.getString());
                profile.setPosition(positionField.getString());
                profile.setEmail(emailField.getString());
                profile.setWebsite(websiteField.getString());
                profile.setQq(qqField.getString());
                profile.setMsn(msnField.getString());

                // A fresh Profile is passed to the owner, and the profile given to the constructor
                // is not modified.
                owner.setProfile(profile);

                midlet.display.setCurrent(midlet.mainScreen);
                midlet.mainScreen.repaint();
            } else {
                Alert alert = new Alert("请输入信息");
                alert.setString("生日不能为空");
                // An alert with FOREVER timeout stays until the user dismisses it. Display then
                // returns to this form, so the entered values are kept.
                alert.setTimeout(Alert.FOREVER);
                midlet.display.setCurrent(alert);
            }
        } else if ("取消".equals(command.getLabel())) {
            midlet.display.setCurrent(midlet.mainScreen);
            midlet.mainScreen.repaint();
        }
    }
}
