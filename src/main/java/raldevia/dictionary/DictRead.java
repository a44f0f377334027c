/*
 * Loads three lexicon files from the lexicon folder under the working directory into maps:
 * characters to POS tags, n-gram strings each mapped to 3, and each character to its similar
 * characters with score strings. Each file is read as UTF-8 through IOUtils and closed by
 * try-with-resources.
 */
package raldevia.dictionary;

import raldevia.util.IOUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class DictRead 
{
	/**
	 * The paths below are built once when the class loads, so changing filepath later does not
	 * move them.
	 */
	public static  String filepath = System.getProperty("user.dir");
	public static String posPath = filepath + "/lexicon/ch_pos_list";
	public static String ngramPath = filepath + "/lexicon/ch_2&3gram_list";
	public static String simPath = filepath + "/lexicon/target_sim_char_list";
	
	/*
	 * read POS & Char list
	 */
	public static Map<Character, String> Char2POSmap() throws IOException
	 {
		Map<Character, String> map = new HashMap<Character, String>();
		
		try (BufferedReader in = IOUtils.build_UTF8_InputStream(posPath))
		{
			String line;
			while ((line = in.readLine()) != null) 
			{
				line = line.replace("\n", "");
				// Expects the character, a tab, then the tag; only the first character of the
				// first field is kept, a line without a tab throws, and a repeated character keeps
				// its last tag.
				String[] fields = line.split("\t");
				char ctb_char = fields[0].charAt(0);
				String ctb_pos = fields[1];
				map.put(ctb_char, ctb_pos);
			}
		} 
		return map;
	 }
	/*
	 * read ngram list 
	 */
	 public static Map<String, Integer> CTB_ngram() throws IOException
	 {
		 Map<String, Integer> ngram_map = new HashMap<String, Integer>();
		 
		 try (BufferedReader in = IOUtils.build_UTF8_InputStream(ngramPath))
		 {
			String line;
			while ((line = in.readLine()) != null) 
			{
				line = line.replace("\n", "");
				// Every n-gram gets the value 3 whatever its length, so the map acts as a lookup
				// set.
				int ngram_num = 3;
				ngram_map.put(line, ngram_num);
			}
		}
		
		return ngram_map;
	 }
	 
	 /*
	  * read target sim char list 
	  */
		public static Map<Character, Map> SimValuemapDict() throws IOException
		{
			Map<Character, Map> SimValuemap = new HashMap<Character, Map>();
			
			try (BufferedReader in = IOUtils.build_UTF8_InputStream(simPath)) {
				String line;
				while ((line = in.readLine()) != null) 
				{
					Map<Character, String> sim_map = new HashMap<Character, String>();
					line = line.replace("\n", "");
					line = line.replace("\r", "");
					// A line looks like "A<tab>B:0.5<tab>C:0.3" and yields A -> {B: "0.5", C:
					// "0.3"}; a line without a tab makes indexOf return -1 and substring throw.
					int position = line.indexOf('\t');
					String word = line.substring(0, position);
					char cword = word.charAt(0);
					String dict_line = line.substring(position + 1);
					String[] pairs = dict_line.split("\t");
					for (String pair : pairs) 
					{
						// Splitting at the last colon keeps colons inside the similar word, and
						// the score stays a string.
						int colon = pair.lastIndexOf(':');
						String simWord = pair.substring(0, colon);
						char simChar = simWord.charAt(0);
						String simValue = pair.substring(colon + 1);
						sim_map.put(simChar, simValue);
					}
					// A repeated head character replaces its earlier map.
					SimValuemap.put(cword, sim_map);
				}
			} 
			return SimValuemap;
		}
		public static void main(String[] args) throws IOException
		{
			// Shows the working directory that the lexicon paths resolve against.
			System.out.println(System.getProperty("user.dir"));
		}
}
