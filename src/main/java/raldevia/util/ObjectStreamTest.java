/*
 * Writes three records to a file with Java object serialization, each an int array, a String
 * array, a float and a double, followed by a null marker, then reads them back and prints them.
 * The reader has to call read methods of the same kinds and in the same order as the writes, since
 * the stream stores no names for the values.
 */
package raldevia.util;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class ObjectStreamTest {

	
	
	public static void main(String[] args) throws ClassNotFoundException, IOException{
		int[] a = {1,2,3,4};
		String[] b = {"a","b","c","d"};
		float c = (float) 3.14;
		double d = 3.1415926;
		String filename = "C:/jdoe/document/2014-03-02SequenceLabeling with RNN/experiment/abc";
		ObjectOutputStream outFile =
				 new ObjectOutputStream(
						 new FileOutputStream(filename));
		outFile.writeObject(a);
		outFile.writeObject(b);
		outFile.writeFloat(c);
		outFile.writeDouble(d);
		
		outFile.writeObject(new int[]{2,3,4,5});
		outFile.writeObject(new String[]{"b", "c", "d", "e"});
		outFile.writeFloat(c);
		outFile.writeDouble(d);
		
		outFile.writeObject(new int[]{3,4,5,6});
		outFile.writeObject(new String[]{"c","d","e","f"});
		outFile.writeFloat(c);
		outFile.writeDouble(d);
		// null marks the end of the records
		outFile.writeObject(null);
		
		outFile.close();
		
		int []a1;
		String[] b1;

	

		ObjectInputStream inFile =
		  new ObjectInputStream(
				  new FileInputStream(filename));
		
		while (true) {
			a1 = (int[]) inFile.readObject();
			// The marker is written with writeObject, so it shows up as readObject returning null
			// before the rest of a record is read.
			if (a1 == null) break;
			b1 = (String[]) inFile.readObject();
			// Primitives are read with readFloat and readDouble to match writeFloat and
			// writeDouble; reading them with readObject would fail.
			float c1 = inFile.readFloat();
			double d1 = inFile.readDouble();
	
			for (int i = 0; i < a1.length; i++) 
				System.out.print(a1[i] + " ");
			System.out.println();
			for (int i = 0; i < b1.length; i++) 
				System.out.print(b1[i] + " ");
			System.out.println();
			System.out.println(c1);
			System.out.println(d1);
		}
		inFile.close();
		
		System.out.println("DONE!");
	}
}
