/**
 * Simple class to hold help information.  Will be used to index/show the help contents/system
 * The keyword is a unique string code - it is used as a key for the help hashtables and as owner/name for
 * help entries on the database.  Dots should be used to create a hierarchical tree, eg
 *
 * help.general.contents
 *
 * help.other.contents
 * help.other.index
 *
 * etc.
 */

public class HelpItem {

	private String keyword;
	private String description;

	// The following are instances of HelpItem representing special help items
	// (such as "Contents"). Define them here so that the strings come from a
	// consistent place.
	public static HelpItem helpContents = new HelpItem("help.general.contents", "Contents");
	public static HelpItem helpIndex = new HelpItem("help.general.index", "Index");

	/**
	 * No checks are made, so null keyword or description is accepted as given.
	 */
	public HelpItem(String keywordIn, String descriptionIn) {
		this.keyword = keywordIn;
		this.description = descriptionIn;
	}

	/**
	 * @return Returns the keyword.
	 */
	public String getKeyword() {
		return this.keyword;
	}
	/**
	 * @param keywordIn The keyword to set.
	 */
	public void setKeyword(String keywordIn) {
		// An item already stored under its old keyword is not moved to the new one.
		this.keyword = keywordIn;
	}
	/**
	 * @return Returns the description.
	 */
	public String getDescription() {
		return this.description;
	}
	/**
	 * @param descriptionIn The description to set.
	 */
	public void setDescription(String descriptionIn) {
		this.description = descriptionIn;
	}


	public String toString() {
		// E.g. "HelpItem: keyword=help.general.contents, description=Contents".
		return "HelpItem: keyword=" + this.keyword + ", description=" + this.description;
	}
	
}
