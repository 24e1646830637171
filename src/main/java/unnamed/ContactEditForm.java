/*
 * Form for adding a contact or editing one. The constructor copies the given ContactRecord's info
 * into a fresh cache record, makes the form current and builds eleven fields filled from that
 * copy; a null contact selects add mode (mode 0). On OK, commandAction reads the fields with
 * fillFromForm. Add mode persists the contact through controller.contactSource, caches it, queues
 * a status 1 ContactSnapshot and hands it to the parent ContactScreen. Edit mode queues a status 3
 * snapshot of the pre-edit info when none is queued yet, then calls controller.updateContact. A
 * successful save or Cancel returns to midlet.mainScreen.
 */
package unnamed;

import java.io.IOException;
import java.util.Date;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.DateField;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotOpenException;

import drarevan.product.hozom.HozomMid;
import drarevan.product.hozom.data.ContactInfo;

/**
 * 联系人添加、修改页面
 *
 */
public final class ContactEditForm extends Form implements CommandListener {

    /**
     * Cast from the MIDlet passed to the constructor; its display and mainScreen drive every
     * screen switch here.
     */
    private HozomMid midlet;
    /**
     * Cast from the BaseView argument; in add mode it receives the new record through addContact.
     */
    private ContactScreen parent;

    // 控制器
    private ContactController controller;

    //ui组件声明和组合...
    private TextField nameField;
    private TextField mobileField;
    private TextField homeField;
    private TextField workField;

    private DateField birthdayField;
    private TextField organizationField;
    private TextField positionField;
    private TextField emailField;
    private TextField websiteField;
    private TextField qqField;
    private TextField msnField;

    //数据模型
    // 当前修改的联系人
    private ContactRecord contact;

    // 原始联系人
    private ContactRecord originalContact;
    // 这个等于0表示通过添加按钮进入此页面，否则通过联系人列表表项进入此页面。
    private int mode = -1;
    // 当前手机类型
    private String phoneType = "mobilePhone";
    // 联系人修改前的手机号码
    private String originalMobile = null;

    // 构造方法
    public ContactEditForm(ContactRecord contact, ContactController controller, MIDlet midlet, BaseView parentPage) {
        // A null contact gives the add title; any other contact gives the edit title.
        super(contact == null ? "添加联系人" : "编辑联系人");//取决于是否传入联系人
        this.controller = controller;
        this.midlet = (HozomMid) midlet;
        this.parent = (ContactScreen) parentPage;
        // Edits always go into this fresh record, so the original stays untouched until the save
        // writes the change back.
        this.contact = controller.cache.createRecord();
        //如果传入null，表示添加联系人操作
        if (contact == null) {
            // 如果原始联系人为空，则表示处于添加联系人状态
            mode = 0;
        } else {
            // 否则表示处于修改联系人状态。
            mode = 1;

            // 把要修改的联系人信息复制到当前联系人中
            this.originalContact = contact;
            // fillFromForm compares the entered mobile number with this value; in add mode it
            // stays null, so nothing is carried over from an original.
            this.originalMobile = contact.info.getMobilePhone();
            phoneType = contact.info.getPhoneType();
            this.contact.setSN(contact.info.getContactSN());
            this.contact.objectId = contact.objectId;
            this.contact.recordId = contact.recordId;
            this.contact.setName(contact.info.getName());
            this.contact.setMobilePhone(contact.info.getMobilePhone());
            this.contact.setPhoneType(phoneType);
            this.contact.setHomePhone(contact.info.getHomePhone());
            this.contact.setWorkPhone(contact.info.getWorkPhone());
            this.contact.setBirthday(contact.info.getBirthday());
            this.contact.setOrganization(contact.info.getOrganization());
            this.contact.setPosition(contact.info.getPosition());
            this.contact.setEmail(contact.info.getEmail());
            this.contact.setWebsite(contact.info.getWebsite());
            this.contact.setQq(contact.info.getQq());
            this.contact.setMsn(contact.info.getMsn());
        }
        //显示窗口
        this.midlet.display.setCurrent(this);

        String _name = null;
        String _mobile = null;
        String _home = null;
        String _work = null;
        Date _birthday = null;
        String _organization = null;
        String _position = null;
        String _email = null;
        String _website = null;
        String _qq = null;
        String _msn = null;

        if (this.contact != null) {
            _name = this.contact.info.getName();
            _mobile = this.contact.info.getMobilePhone();
            _home = this.contact.info.getHomePhone();
            _work = this.contact.info.getWorkPhone();
            _birthday = this.contact.info.getBirthday();
            _organization = this.contact.info.getOrganization();
            _position = this.contact.info.getPosition();
            _email = this.contact.info.getEmail();
            _website = this.contact.info.getWebsite();
            _qq = this.contact.info.getQq();
            _msn = this.contact.info.getMsn();
        }

        // MIDP's TextField throws IllegalArgumentException when the initial text exceeds the
        // maximum size, so the name is cut to the field's limit of 20 first.
        if (_name != null && _name.length() > 20) {
            _name = _name.substring(0, 20);
        }
        nameField = new TextField("姓名", _name, 20, TextField.ANY);
        mobileField = new TextField("手机", _mobile, 18, TextField.PHONENUMBER);
        homeField = new TextField("宅电", _home, 18, TextField.PHONENUMBER);
        workField = new TextField("办公电话", _work, 18, TextField.PHONENUMBER);
        // DATE mode edits only the calendar day; the field stays empty unless a birthday is known.
        birthdayField = new DateField("生日", DateField.DATE);
        if (_birthday != null) {
            birthdayField.setDate(_birthday);
        }
        organizationField = new TextField("公司", _organization, 255, TextField.ANY);
        positionField = new TextField("职位", _position, 255, TextField.ANY);
        emailField = new TextField("邮箱", _email, 50, TextField.EMAILADDR);
        websiteField = new TextField("博客", _website, 50, TextField.URL);
        qqField = new TextField("QQ", _qq, 20, TextField.NUMERIC);
        msnField = new TextField("MSN", _msn, 50, TextField.EMAILADDR);

        // Append order is the order the fields appear on screen.
        this.append(nameField);
        this.append(mobileField);
        this.append(homeField);
        this.append(workField);
        this.append(birthdayField);
        this.append(organizationField);
        this.append(positionField);
        this.append(emailField);
        this.append(websiteField);
        this.append(qqField);
        this.append(msnField);

        // commandAction matches these commands by their label text, so the labels here and there
        // must stay identical.
        this.addCommand(new Command("确定", Command.OK, 1));
        this.addCommand(new Command("取消", Command.CANCEL, 1));
        this.setCommandListener(this);
    }

    public final void commandAction(Command c, Displayable d) {
        // The command is picked by comparing labels, not by Command identity.
        if (c.getLabel().equals("确定")) {
            boolean saved = false;
            if (mode == 0) {
                // 用于保存到联系人列表中

                // 新建一个联系人
                ContactInfo newContact = new ContactInfo();
                // The new ContactInfo is filled straight from the form; with no original mobile
                // number, no extra fields are carried over.
                fillFromForm(newContact);

                try {
                    if (newContact.getName() == null) {
                        newContact.setName("");
                    }
                    // 只有用户填写了数据时，才添加联系人
                    if (isNotEmpty(newContact.getName()) || isNotEmpty(newContact.getMobilePhone()) || isNotEmpty(newContact.getHomePhone()) || isNotEmpty(newContact.getWorkPhone())) {
                        if (newContact.getName() == null) {
                            newContact.setName("");
                        }
                        ContactRecord record;
                        if (!ContactController.isNotEmpty(newContact.getName()) && !ContactController.isNotEmpty(newContact.getMobilePhone())
                                && !ContactController.isNotEmpty(newContact.getHomePhone()) && !ContactController.isNotEmpty(newContact.getWorkPhone())) {
                            record = null;
                        } else {
                            // 保存到永久层并放入控制器的缓存
                            ContactConverter entry = controller.contactSource.createItem(newContact);
                            controller.contactSource.commitItem(entry);
                            record = entry.toRecord(controller.cache);
                            // A new contact starts with SN 0 and takes the SN the converted record
                            // carries; a non-zero SN is kept.
                            if (newContact.getContactSN() == 0L) {
                                newContact.setContactSN(record.info.getContactSN());
                            }
                            // The cached record then holds the form-filled info object, which now
                            // has the SN.
                            record.info = newContact;
                            controller.cache.addRecord(record);
                            // Remembered as the pending record; it is the record passed to
                            // parent.addContact once queueing is done.
                            controller.pending = record;
                        }
                        if (record != null) {
                            // 记下新增的联系人，等待同步
                            SyncContext syncState = controller.app.getSyncContext();
                            ContactSnapshot snapshot = new ContactSnapshot();
                            snapshot.contactSN = record.info.getContactSN();
                            // Status 1 marks an added contact in the sync queue; the edit path
                            // uses 3.
                            snapshot.status = 1;
                            // Adding to the queue also writes a record to its store, which is why
                            // IOException and RecordStoreException must be handled here.
                            syncState.queue.add(snapshot);
                        }

                        // 把更新保存到分页数据中
                        parent.addContact(controller.pending);
                    }
                    // A form with an empty name and no phone numbers still counts as saved:
                    // nothing is stored and the view returns to the main screen without an alert.
                    saved = true;
                } catch (RecordStoreNotOpenException e) {
                } catch (RecordStoreFullException e) {
                } catch (IOException e) {
                } catch (RecordStoreException e) {
                } catch (Exception e) {
                }
            } else if (mode == 1) {
                // The working copy made in the constructor; fillFromForm overwrites its info in
                // place.
                ContactRecord edited = this.contact;

                // 用于保存到联系人列表中
                fillFromForm(edited.info);

                try {
                    SyncContext syncState = controller.app.getSyncContext();
                    AbstractContactList changes = syncState.queue;
                    // If a snapshot for this SN is already queued (say the contact was added and
                    // not yet synced), it is kept, so the queue keeps the state from before the
                    // first change.
                    ContactSnapshot snapshot = changes.findById(edited.info.getContactSN());
                    // 还没有待同步的记录时，记下修改前的联系人
                    if (snapshot == null) {
                        // The cache still holds the unedited info, because the form wrote only
                        // into the working copy; if no cached record exists, the exception that
                        // follows makes the save fail.
                        ContactRecord cached = controller.cache.findRecordBySN(edited.info.getContactSN());
                        ContactSnapshot updated = new ContactSnapshot();
                        updated.contactSN = edited.info.getContactSN();
                        // Status 3 marks a modified contact; the snapshot carries the pre-edit
                        // info.
                        updated.status = 3;
                        updated.info = cached.info;
                        syncState.queue.add(updated);
                    }
                    // Runs only after the queue step succeeds, so a failure in queueing leaves the
                    // contact unchanged.
                    controller.updateContact(edited.info);
                    saved = true;
                } catch (RecordStoreFullException e) {
                } catch (IOException e) {
                } catch (RecordStoreException e) {
                } catch (Exception e) {
                }
            }
            // A failed save keeps the form, with what was entered, behind a modal alert.
            if (!saved) {
                Alert alert = new Alert("保存失败");
                alert.setString("联系人保存失败，请重试!");
                alert.setTimeout(Alert.FOREVER);
                midlet.display.setCurrent(alert);
                return;
            }
            // Reached only when saved is true.
            midlet.display.setCurrent(midlet.mainScreen);
        } else if (c.getLabel().equals("取消")) {//取消并返回主界面
            midlet.display.setCurrent(midlet.mainScreen);
        }
    }

    // 用表单内容填充联系人信息
    private void fillFromForm(ContactInfo info) {
        // Name and mobile are always written, as an empty string if absent. The other fields are
        // written as null when empty, so clearing one in the form removes the value info holds.
        String s;

        // Each field's value is written into info as it is read; there is no separate validation
        // step.
        s = nameField.getString();
        info.setName(s == null ? "" : s);

        s = mobileField.getString();
        String mobile = s == null ? "" : s;

        // 设置手机
        info.setPhoneType(phoneType);
        // 号码
        info.setMobilePhone(mobile);

        // 手机号码没有改变时，保留原联系人的这些信息
        if (this.originalMobile != null && this.originalMobile.equals(mobile)) {
            // Runs only in edit mode with an unchanged number; for example, keeping the original
            // number carries these four values over, while changing one digit skips them.
            info.setContactHID(originalContact.info.getContactHID());
            info.setLocation(originalContact.info.getLocation());
            info.setConstellation(originalContact.info.getConstellation());
            info.setFriendShip(originalContact.info.getFriendShip());
        }

        s = homeField.getString();
        // Home and work phones are checked after trimming, so input made only of blanks counts as
        // empty; the fields below are not trimmed.
        if (s != null && !s.trim().equals("")) {
            info.setHomePhone(s);
        } else {
            info.setHomePhone(null);
        }

        s = workField.getString();
        if (s != null && !s.trim().equals("")) {
            info.setWorkPhone(s);
        } else {
            info.setWorkPhone(null);
        }

        // getDate returns null when no date was picked, which clears the birthday.
        Date date = birthdayField.getDate();
        if (date != null) {
            info.setBirthday(date);
        } else {
            info.setBirthday(null);
        }

        s = organizationField.getString();
        // Unlike the phone fields, this check does not trim, so a single blank is stored as the
        // organization.
        if (s != null && !s.equals("")) {
            info.setOrganization(s);
        } else {
            info.setOrganization(null);
        }

        s = positionField.getString();
        if (s != null && !s.equals("")) {
            info.setPosition(s);
        } else {
            info.setPosition(null);
        }

        s = emailField.getString();
        if (s != null && !s.equals("")) {
            info.setEmail(s);
        } else {
            info.setEmail(null);
        }

        s = websiteField.getString();
        if (s != null && !s.equals("")) {
            info.setWebsite(s);
        } else {
            info.setWebsite(null);
        }

        s = qqField.getString();
        if (s != null && !s.equals("")) {
            info.setQq(s);
        } else {
            info.setQq(null);
        }

        s = msnField.getString();
        if (s != null && !s.equals("")) {
            info.setMsn(s);
        } else {
            info.setMsn(null);
        }
    }

    // 判断字段是否为空
    private static boolean isNotEmpty(String value) {
        // Only null and "" count as empty; a string of blanks counts as filled.
        return !(value == null || value.equals(""));
    }
}
