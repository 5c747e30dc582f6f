/** Exception thrown be the CGIDataHandler. */

class CGIDataException extends Exception {

   /**
    * Thrown for malformed reply blocks or unknown type letters; readBlock catches it.
    */
   public CGIDataException() {
      super();
   }

   public CGIDataException( String s) {
      super( s);
   }


}
