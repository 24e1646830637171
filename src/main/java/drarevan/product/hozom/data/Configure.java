/*
 * Plain mutable holder for a message, a prompt and a menu string with no serialization of its own;
 * each field stays null until its setter is called.
 */
package drarevan.product.hozom.data;

public class Configure {
	private String message;
	private String prompt;
	private String menu;
	public Configure() {
		super();
	}
	public String getMenu() {
		return menu;
	}
	public void setMenu(String menu) {
		this.menu = menu;
	}
	public String getMessage() {
		return message;
	}
	public void setMessage(String message) {
		this.message = message;
	}
	public String getPrompt() {
		return prompt;
	}
	public void setPrompt(String prompt) {
		this.prompt = prompt;
	}
}
