/** Class to store an identification code for objects of a given type
  * (eg. Dataset). It stores the name and owner for the object, and 
  * also has accessor methods for the type and the name of the
  * object type.
  *
  * By default when constructed and given only ONE name, the object
  * is assumed to have the same owner as the current user, while 
  * when the string is given as <owner>!<name> the object is assumed to
  * belong to the specified user.  Throughout SEDAT we make extensive 
  * use of strings of this form of identifier when communicating with
  * the server.
  */

public class ObjectID {
  /**
   * These codes index typeString, typeName and typePluralName, so all three arrays must keep this
   * order.
   */
  public static final int PROJECT = 0;
  public static final int QUERY   = 1;
  public static final int TOOL    = 2;
  public static final int DATASET = 3;
  public static final int USER    = 4;
  public static final int FIGURE  = 5;
  public static final int LOG     = 6;
  public static final int BASE    = 7;

  /**
   * One-letter codes sent to the server as type fields.
   */
  static final String[] typeString = { "P","Q","T","D","U","F","L","B" };
  static final String[] typeName = {
    "project","query","tool","dataset","user","figure","log","base"
  };
  static final String[] typePluralName = {
    "Projects","Queries","Tools","Datasets","Users","Figures","Logs","Base"
  };

  private int type;
  private String owner;
  private String name;
  private String ownerAndName;

  /** Creates an object identification object
    *@param type        type of the object
    *@param ownerAndName owner and name of the object
    *@param defaultOwner if only name is specified, then object presumed
    *                     to be owned by this user
    */

  public ObjectID(int type,String ownerAndName,String defaultOwner) {
    this.type = type;
    int separator = ownerAndName.indexOf('!');
    // Only a '!' after index 0 splits. "u1!set1" gives owner "u1" and name "set1", and "a!b!c"
    // gives owner "a" and name "b!c". "!x" is taken whole as the name, with the default owner.
    if (separator>0) {
      owner = ownerAndName.substring(0,separator);
      name  = ownerAndName.substring(separator+1);
    } else {
      owner = defaultOwner;
      name  = ownerAndName;
    }
    // Always owner!name; a null owner is written as "null".
    this.ownerAndName = owner+"!"+name;
  }

  /** Accessor for the type of the object
    *@return  type of the object
    */

  public int getType() { return type; }

  /** String version of the type of the object
    *@return  type of the object as a 1 character string
    */

  public static String getTypeString(int type) { 
    // Out-of-range codes, including -1, give "" rather than throwing.
    if (type>=0 && type<typeString.length) return typeString[type];
    return "";
  }

  /** Returns a plural form for the type string
    *@return  type of this object as a capitalised plural string
    */

  public static String getTypePluralName(int type) { 
    if (type>=0 && type<typePluralName.length) return typePluralName[type];
    return "";
  }

  /** Returns a textual form for the type string
    *@return  type of this object as a (non-capitalised) string
    */

  public static String getTypeName(int type) { 
    if (type>=0 && type<typeName.length) return typeName[type];
    return "";
  }

  /** Returns a string with a capital letter denoting the type of this object
    *@return type of this object as a string
    */

  public String getTypeString() { return typeString[type]; }

  /** Accessor for the name of the owner of this object
    *@return owner string
    */

  public String getOwner() { return owner; }

  /** Accessor for the name of this object
    *@return name string
    */

  public String getName() { return name; }

  /** Accessor for the owner and name of this object, in the form
    * "owner!name"
    *@return owner and name as a string of the form owner!name
    */
 
  public String getOwnerAndName() { return ownerAndName; }

  /** Compares two objects for logical equality
    */

  public boolean equals(ObjectID anotherObjectID) {
    // This overloads rather than overrides equals(Object), so Vector.contains and Hashtable
    // lookups still compare by identity. A null argument throws NullPointerException.
    return ( type==anotherObjectID.getType() &&
             name.equals(anotherObjectID.getName()) &&
             owner.equals(anotherObjectID.getOwner()) );
  }
}
