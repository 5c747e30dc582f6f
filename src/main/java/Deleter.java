/**
 * Interface for entities which want to implement
 * MultipleDeleteDialog
 */
public interface Deleter {

    /**
     * <P>Delete an item from the list (and the database)</P>
     * @param s String identifier for item to delete
     */
    public void deleteItem(String s);
}
