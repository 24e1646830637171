/*
 * Form for typing an SMS. It shows itself as soon as it is built. On OK with non-empty content, it
 * sends the text to target on a new thread and returns to the main screen.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import drarevan.product.hozom.HozomMid;

public final class SendSmsForm extends Form implements Runnable, CommandListener {

	private String target;

	private TextField recipientField;

	private TextField contentField;

	private HozomMid midlet;

	public SendSmsForm(String recipient, String target, HozomMid midlet) {
		super("发送短信");
		this.target = target;
		this.midlet = midlet;
		recipientField = new TextField("收信人", recipient, 20, TextField.ANY);
		contentField = new TextField("请输入内容:", null, 70, TextField.ANY);
		append(recipientField);
		append(contentField);
		addCommand(new Command("确定", Command.OK, 1));
		addCommand(new Command("取消", Command.BACK, 1));
		setCommandListener(this);
		this.midlet.display.setCurrent(this);
	}

	public final void commandAction(Command command, Displayable screen) {
		// Commands are told apart by label, so these strings must match the labels added in the
		// constructor.
		if (command.getLabel().equals("确定")) {
			String content = contentField.getString();

			if (content != null && !content.equals("")) {
				new Thread(this).start();
				midlet.display.setCurrent(midlet.mainScreen);
			}
		} else if (command.getLabel().equals("取消")) {
			midlet.display.setCurrent(midlet.mainScreen);
		}
	}

	public final void run() {
		// The content is read when the thread runs. The message goes to target, not to the text in
		// the recipient field.
		AppMain.sendSms(contentField.getString(), target);
	}

}
