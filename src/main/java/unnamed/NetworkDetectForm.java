/*
 * Shows a form with a non-interactive gauge (maximum 300, value 20), makes it current and starts a
 * NetworkCheckThread with itself. commandAction starts a ReadyThread on "确定" and ends the MIDlet
 * on "退出".
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;

import drarevan.product.hozom.HozomMid;

public final class NetworkDetectForm
        extends Form implements CommandListener {

    // 进度条
    Gauge progressGauge;

    // 代表Hozom的midlet对象
    HozomMid midlet;

    /**
     * Package-visible flags, both false at construction; nothing in this class changes them
     * afterwards.
     */
    boolean reachable = false;

    boolean finished = false;

    // 构造器
    public NetworkDetectForm(HozomMid midlet) {
        super("接入点自动检测");
        this.midlet = midlet;

        // 绑定界面监听器
        this.setCommandListener(this);

        // 需要添加的控件
        progressGauge = new Gauge("正在检测网络接入点", false, 300, 20);
        this.append(progressGauge);

        // 显示此form
        this.midlet.display.setCurrent(this);

        // 启动网络侦测工作线程
        new NetworkCheckThread(this).start();
    }

    public final void commandAction(Command c, Displayable d) {
        if (c.getLabel().equals("确定")) {
            new ReadyThread(this).start();
        } else if (c.getLabel().equals("退出")) {
            midlet.notifyDestroyed();
        }
    }
}
