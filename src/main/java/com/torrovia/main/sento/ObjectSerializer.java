package com.torrovia.main.sento;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Turns Serializable objects into strings of the letters 'a' to 'p', two per byte, and back again.
 */
public class ObjectSerializer {
	 
	  /**
	   * Serializes an object to a string.
	   * @param toSerialize is the object that should be
	   *     serialized. The object must implement Serializable
	   *     or one of its subclasses.
	   * @return a string representing the binary state of the
	   *     serialized object.
	   * @throws IOException
	   *     when some I/O errors occur.
	   */
	  public static String serialize(Serializable toSerialize)
	  throws IOException{
	 
	    //Check null reference
	    if(toSerialize==null){
	      // deserialize maps "" back to null, so a null survives the round trip.
	      return "";
	    }
	 
	    //Step 1. Serialize the object to byte array.
	    ByteArrayOutputStream baos = new ByteArrayOutputStream();
	    ObjectOutputStream oos = new ObjectOutputStream(baos);
	    oos.writeObject(toSerialize);
	    oos.close();
	 
	    //Step 2. Encode the bytes array into a string.
	    return encodeBytes(baos.toByteArray());
	 
	  }
	 

	  /**
	   * Deserializes a string-represented object.
	   * @param serializedStr is the string representing
	   *     the binary state of a serialized object.
	   * @return the deserialized object.
	   * @throws IOException
	   *     when some I/O errors occur.
	   * @throws ClassNotFoundException
	   *     when the class of the serialized object is not found.
	   */
	  public static Object deserialize(String serializedStr)
	  throws IOException, ClassNotFoundException{
	 
	    //Check null reference
	    if(serializedStr==null||serializedStr.length()==0){
	      return null;
	    }
	 
	    //Step 1. Decode the string into byte array.
	    byte[] bts = decodeBytes(serializedStr);
	 
	    //Step 2. Desrialize the object from byte array.
	    ByteArrayInputStream bais = new ByteArrayInputStream(bts);
	    ObjectInputStream ois = new ObjectInputStream(bais);
	 
	    return ois.readObject();
	 
	  }
	 
	 
	  public static String encodeBytes(byte[] bts){
	 
	    /*
	     * Each byte becomes two letters 'a'..'p', one per nibble.
	     */
	 
	    StringBuffer strBuff = new StringBuffer();
	    for(int i=0;i<bts.length;i++){
	      // The mask keeps only the nibble even when the byte is negative. For example, 0x3C
	      // becomes "dm", and -1 (0xFF) becomes "pp".
	      strBuff.append((char)(((bts[i]>>4)&0xF)+ ('a')));
	      strBuff.append((char)(((bts[i])&0xF) + ('a')));
	    }
	 
	    return strBuff.toString();
	  }
	 
	  public static byte[] decodeBytes(String str){
	    
		  // Expects an even-length string of 'a' to 'p'. The result is half the string's length.
		  byte[] bts = new byte[str.length()/2];
		    for (int i = 0; i < str.length(); i+=2)
		    {    
		        char c = str.charAt(i);
		        bts[i/2] = (byte) ((c - 'a')  << 4);
		        c = str.charAt(i+1);
		        // The byte arithmetic wraps. For example, "pp" gives (byte)0xF0 plus 15, which is
		        // -1.
		        bts[i/2] += (c - 'a');
		    }
	
		    return bts;
	  }
	}
