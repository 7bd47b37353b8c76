/*
 * Holds an account's profile, credentials and time stamps, and moves them to and from binary data.
 * writeState and readState use one fixed positional order with no tags, so the two must change
 * together. readRecords instead reads tag-prefixed records and sets only the fields whose tags
 * appear. hasId, hasExpiry and isExpired treat -1 as "not set".
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class AccountSettings implements Persistable {

   
   /**
    * -1 means no id has been assigned; hasId tests for exactly this value.
    */
   private int id = -1;
   private String name = "", email = "@.com.br", password = "", firstName = "", lastName = "", extra = "",  phone = "";
   private boolean passwordRemembered = true;
   private char gender = 'n';
   /**
    * start has no initializer, so it starts at 0, unlike the other time stamps, which start at -1
    * (unset).
    */
   private long birthDate = -1, expires = -1, updated = -1, start;
   

   /**
    * Every field is written in the same order that readState reads it back, so adding or moving a
    * field here needs the same change in readState.
    */
   public final void writeState(DataOutputStream output) throws IOException {
      output.writeInt(id);
      output.writeUTF(name);
      output.writeUTF(email);
      output.writeUTF(firstName);
      output.writeUTF(lastName);
      output.writeUTF(extra);
      output.writeUTF(phone);
      output.writeBoolean(passwordRemembered);
      // The password is written only when passwordRemembered is true. The boolean must come first
      // so that readState knows whether a password string follows.
      if (passwordRemembered) {
         output.writeUTF(password);
      }
      // readState reads and discards this string, but it must still be consumed to keep the
      // following fields aligned.
      output.writeUTF("0.0.31");
      
      output.writeChar(gender);
      output.writeLong(birthDate);
      output.writeLong(start);
      output.writeLong(expires);
      output.writeLong(getUpdated());
   }
   
   /**
    * Any failure, including an IOException from a short stream, is rethrown through sneakyThrow,
    * so the checked exception escapes undeclared. Fields read before the failure keep their new
    * values, and password keeps its old value when the flag read is false.
    */
   public final void readState(DataInputStream input) {
      try {
            
         id = input.readInt();
         name = input.readUTF();
         email = input.readUTF();
         firstName = input.readUTF();
         lastName = input.readUTF();
         extra = input.readUTF();
         phone = input.readUTF();
         passwordRemembered = input.readBoolean();
         if (passwordRemembered) {
            password = input.readUTF();
         }
         
         input.readUTF(); // Version string, currently unused.
         setGender(input.readChar());
         setBirthDate(input.readLong());
         setStart(input.readLong());
         setExpires(input.readLong());
         setUpdated(input.readLong());
      } catch (Throwable t) {
         // sneakyThrow never returns; the throw only lets the compiler see that this path ends.
         throw sneakyThrow(t);
      }
      
   }
   
   public final long getBirthDate() {
      return birthDate;
   }
   
   public final void setBirthDate(long birthDate) {
      this.birthDate = birthDate;
   }

   public final boolean hasId() {
      return id != -1;
   }
   
   public final String getEmail() {
      return email;
   }


   public final void setEmail(String email) {
      this.email = email;
   }


   public final String getFirstName() {
      return firstName;
   }


   public final void setFirstName(String firstName) {
      this.firstName = firstName;
   }


   public final char getGender() {
      return gender;
   }


   public final void setGender(char gender) {
      this.gender = gender;
   }


   public final int getId() {
      return id;
   }


   public final void setId(int id) {
      this.id = id;
   }


   public final String getLastName() {
      return lastName;
   }


   public final void setLastName(String lastName) {
      this.lastName = lastName;
   }


   public final String getName() {
      return name;
   }


   public final void setName(String name) {
      this.name = name;
   }

   public final String getPassword() {
      return password;
   }

   
   public final void setPassword(String password) {
      this.password = password;
   }


   public final boolean isPasswordRemembered() {
      return passwordRemembered;
   }


   public final void setPasswordRemembered(boolean passwordRemembered) {
      this.passwordRemembered = passwordRemembered;
   }


   public final void setExtra(String extra) {
      this.extra = extra;
   }


   public final String getPhone() {
      return phone;
   }


   public final void setPhone(String phone) {
      this.phone = phone;
   }


   public final long getStart() {
      return start;
   }


   public final void setStart(long start) {
      this.start = start;
   }


   public final long getExpires() {
      return expires;
   }


   public final void setExpires(long expires) {
      this.expires = expires;
   }
   
   public final long getUpdated() {
      return updated;
   }
   
   public final void setUpdated(long updated) {
      this.updated = updated;
   }
   
   public final boolean hasExpiry() {
      return expires != -1;
   }
   
   /**
    * Returns false when expires is -1. Otherwise it compares epoch milliseconds, so an expires of
    * 1000 is expired at any later current time.
    */
   public final boolean isExpired() {
      return hasExpiry() && expires < System.currentTimeMillis();
   }
   

   // Reads tagged fields until tag 8 or the end of the data.
   public final void readRecords(final byte[] data) throws IOException {
      // Left null until the stream is built, so the finally block closes only a stream that
      // exists.
      DataInputStream dis = null;
      
      try {
         dis = new DataInputStream(new ByteArrayInputStream(data));
         
         byte type = -1;
         
         // The do-while reads at least one tag, so an empty array makes readByte throw
         // EOFException.
         do {
            // Each record is a tag byte followed by its value. For data {0, 0, 3, 'A', 'n', 'n',
            // 8}, tag 0 reads the UTF string "Ann" into name, then tag 8 ends the loop. Tag 8 and
            // any tag not listed read no value bytes.
            switch (type = dis.readByte()) {
               case 0:
                  setName(dis.readUTF());
                  break;
               case 1:
                  setFirstName(dis.readUTF());
                  break;
               case 2:
                  setLastName(dis.readUTF());
                  break;
               case 3:
                  setPhone(dis.readUTF());
                  break;
               case 4:
                  setEmail(dis.readUTF());
                  break;
               case 5:
                  setExtra(dis.readUTF());
                  break;
               case 9:
                  setGender(dis.readChar());
                  break;
               case 10:
                  setBirthDate(dis.readLong());
                  break;
               case 11:
                  setId(dis.readInt());
                  break;
               case 12:
                  setStart(dis.readLong());
                  break;
               case 13:
                  setExpires(dis.readLong());
                  break;
               case 14:
                  setUpdated(dis.readLong());
                  break;
            }
         } while (dis.available() > 0 && type != 8);
      } finally {
         if (dis != null) {
            try {
               dis.close();
            } catch (Exception ignored) { }
         }
      }
   }

   // Rethrows a checked exception without declaring it.
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      // The cast to T is erased at run time, so the original throwable propagates unchanged while
      // callers see a RuntimeException return type.
      throw (T) thrown;
   }

}
