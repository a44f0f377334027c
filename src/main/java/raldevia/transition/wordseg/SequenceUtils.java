/*
 * Converts between three views of an annotated sentence: a line of "word_POS" tokens, a list of
 * single characters, and a list of per-character tags that join a B/I/E/S position with the POS.
 * Parsing goes from the word line to characters and tags, while labeledSeq2WordSeq rebuilds tagged
 * words and picks one POS for each word.
 */
package raldevia.transition.wordseg;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SequenceUtils {

	public static List<String> ListReverse(List<String> seq) {
		if (seq == null)
			return null;
		List<String> reverseList = new ArrayList<String>();
		int length = seq.size();
		for (int i = length - 1; i >= 0; i--) {
			reverseList.add(seq.get(i));
		}
		return reverseList;
	}

	public static List<String> Array2List(String[] s) {
		List<String> sent = new ArrayList<String>(s.length);
		for(int i=0; i<s.length; i++)
			sent.add(s[i]);
		return sent;
	}
	/**
	 * 由带标注的字序列得到带词性的词序列
	 * @param sentence  字序列
	 * @param labels    每个字的标注
	 * @return 词序列
	 */
	public static String labeledSeq2WordSeq(List<String> sentence, List<String> labels){
		String wordSeq="";
		List<String> poslist= new ArrayList<String>();
		for(int i = 0; i < sentence.size(); i++){
			String curSegPos = labels.get(i);
			String curChar = sentence.get(i);
			// Labels carry a double underscore, as in "B__NR". The last underscore is at index 2,
			// so cutting one character before it yields "B", and the text after it yields "NR".
			String curSeg = curSegPos.substring(0, curSegPos.lastIndexOf("_") - 1);//获取分词标注
			String curPos = curSegPos.substring(curSegPos.lastIndexOf("_") + 1);//获取词性标注	
			poslist.add(curPos);
			// S or E closes a word, whose POS is the most frequent one among its characters. The
			// sort is stable, so on a tie the pick follows the hash map's iteration order.
			if(curSeg.equals("S") || curSeg.equals("E")){
				HashMap<String,Integer> hm= new HashMap<String,Integer>();
				for(int j=0;j<poslist.size();j++){
					if(!hm.containsKey(poslist.get(j))){
						hm.put(poslist.get(j), 1);
					}else{
						hm.put(poslist.get(j), hm.get(poslist.get(j))+1);
					}
				}
				List<Map.Entry<String, Integer>> infoIds = new ArrayList<Map.Entry<String, Integer>>(hm.entrySet());
	        	// 排序
	        	Collections.sort(infoIds, new Comparator<Map.Entry<String, Integer>>() {
	        		public int compare(Map.Entry<String, Integer> o1, Map.Entry<String, Integer> o2) {
	        			return (o2.getValue() - o1.getValue());
	        		}
	        	});
	        	String pos_final= infoIds.get(0).getKey();
				wordSeq=wordSeq+curChar+"_"+pos_final+" ";
				
				poslist.clear();
			}else{
				// Only the closing character gets the "_POS" suffix and the trailing space, so the
				// word's earlier characters are glued in front of it.
				wordSeq=wordSeq+curChar;
			}		
		}		
		// If the tags end without S or E, the unfinished last word is marked with "_Err". An empty
		// sentence yields an empty string.
		String check_sen=wordSeq.substring(wordSeq.lastIndexOf(" ")+1);
		if(check_sen.lastIndexOf("_")==-1&&check_sen.length()>0){
			wordSeq+="_Err";
		} 
		return wordSeq.trim();
	}
	
	/**
	 * 由带词性的词序列得到字序列
	 * @param sentence 已标注的句子
	 * @return 字序列
	 */
	public static List<String> wordSeq2CharSeq(String sentence){
		List<String> charSeq= new ArrayList<String>();
		String[] words=sentence.split("\\s+");
		for(int i=0;i<words.length;i++)
		{
			String real_word;
			// Only the text before the last underscore is kept, and a token without one is taken
			// whole.
			if(words[i].lastIndexOf("_")!=-1){
			   real_word=words[i].substring(0,words[i].lastIndexOf("_"));
			}else{
			   real_word=words[i];
			}
			for (int k = 0; k < real_word.length(); k++) {
				charSeq.add(String.valueOf(real_word.charAt(k)));
			}
		}
		return charSeq;
	}
	
	/**
	 * 由带词性的词序列得到带词性的的字序列
	 * @param sentence  已标注的句子
	 * @return 标注序列
	 */
	public static List<String> wordSeq2LabeledSeq(String sentence){	
		String[] words=sentence.split("\\s+");
		String real_word;
		String pos_tag;
		List <String> labels= new ArrayList<String>();
		for(int i=0;i<words.length;i++){
			// Every token must contain an underscore, or substring throws. The POS keeps its
			// leading underscore, as in "_NR", so tags4word produces labels like "B__NR".
			real_word=words[i].substring(0,words[i].lastIndexOf("_"));
			pos_tag=words[i].substring(words[i].lastIndexOf("_"));
			labels.addAll(tags4word(real_word,pos_tag));
		}
		return labels;
	}
	/**
	 * 为一个词的每个字生成分词与词性标注
	 * @param word 词
	 * @param pos_tag 该词对应的词性
	 */
	public static List<String> tags4word(String word, String pos_tag) {
		List<String> labels = new ArrayList<String>();
		// A word of length 1 gets S; a longer word of length n gets B, then n-2 I's, then E. For
		// example, "上海" gives B and E.
		switch (word.length()) {
		case 1:
			labels.add("S"+ "_" + pos_tag);
			break;
		case 2:		
			labels.add("B"+ "_" + pos_tag);
			labels.add("E"+ "_" + pos_tag);
			break;
		case 3:
			labels.add("B"+ "_" + pos_tag);
			labels.add("I"+ "_" + pos_tag);
			labels.add("E"+ "_" + pos_tag);
			break;
		default:
			labels.add("B"+ "_" + pos_tag);
			for (int k = 0; k < (word.length() - 2); k++) {
				labels.add("I" + "_" + pos_tag);
			}
			labels.add("E"+ "_" + pos_tag);
		}
		return labels;
	}
	/**
	 * 测试：把带词性的词序列转成字序列和标注序列，再还原为词序列
	 * @param args
	 */
	public static void main(String[] args) {
		 String sample= "上海_NR 浦东_NR 开发_NN 与_CC 法制_NN 建设_NN 同步_VV";
		 List<String> sentence = wordSeq2CharSeq(sample);
		 List<String> labels = wordSeq2LabeledSeq(sample);
		 System.out.println(sentence.toString());
		 System.out.println(labels.toString());
		 System.out.println(labeledSeq2WordSeq(sentence, labels));
	}	
}
