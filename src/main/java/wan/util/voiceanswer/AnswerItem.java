package wan.util.voiceanswer;

/**
 * One row of the contacts list: a name, its numbers and whether the contact is starred.
 */
public class AnswerItem
{
	String title;
	String content;
	/**
	 * Whether the contact is starred, as given at construction.
	 */
	boolean checked;

	public AnswerItem(String title, String content, boolean checked)
	{
		this.title = title;
		this.content = content;
		this.checked = checked;
	}
}
