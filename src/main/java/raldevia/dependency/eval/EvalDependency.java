/*
 * Scores parsed constituency trees against gold ones by converting both to dependency structures
 * with head rules and counting words whose head matches. The file version reads the gold and parse
 * files line by line in step, one bracketed tree per line, and adds each sentence's counts into
 * one running depAccuracy. main runs this on fixed paths and prints unlabeled and labeled
 * accuracy.
 */
package raldevia.dependency.eval;

import raldevia.constituent.Tree;
import raldevia.constituent.TreeReader;
import raldevia.dependency.DependencyStructure;
import raldevia.dependency.Phrase2Dependency;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.Charset;

public class EvalDependency 
{
	public static depAccuracy eval(DependencyStructure gold, DependencyStructure parse)
	{
		int total = gold.length;
		int correct = 0;
		// Labeled matches are never counted in this method, so LabCor stays 0.
		int LabCor = 0;
		// If the lengths differ, the sentence still adds its gold length to total but adds nothing
		// to correct.
		if (parse.length == total)
		{
			for (int i = 0; i < total; i++)
			{
				if (gold.heads[i] == parse.heads[i]) correct++;
			}
		}
		depAccuracy result = new depAccuracy(correct, total, LabCor);	
		return result;
	}
    public static depAccuracy eval(String goldfile, String parsefile, String headrulepath) throws IOException
    {
      // The constructor with no arguments starts every count at zero, so add can sum from there.
      depAccuracy result = new depAccuracy();
      //gold file
  	InputStreamReader goldIn = new InputStreamReader(new FileInputStream(goldfile), Charset.forName("utf-8"));
      BufferedReader goldInFile = new BufferedReader(goldIn);
      
      //parsed file
  	InputStreamReader parseIn= new InputStreamReader(new FileInputStream(parsefile), Charset.forName("utf-8"));
      BufferedReader parseInFile = new BufferedReader(parseIn);
      
      try {
        Tree<String> gold = null;
        Tree<String> parse = null;
        String line = "";
        int num = -1;
        Phrase2Dependency transformer = new Phrase2Dependency(headrulepath);
        while( (line=goldInFile.readLine()) != null){
          gold = TreeReader.parseTreeLine(line);
          // The parse file must hold a tree line for each gold line, in the same order.
          parse = TreeReader.parseTreeLine(parseInFile.readLine());
          num++;
          // Prints a running sentence index from 0 as progress.
          System.out.print(num+" ");
          DependencyStructure depGold = transformer.change2dependency(gold);
          DependencyStructure depParse = transformer.change2dependency(parse);
          result.add(eval(depGold, depParse));
        }
        System.out.println();
      } finally {
        goldInFile.close();
        parseInFile.close();
      }
      return result;
    }
    
    public static void main(String[] args) throws IOException
    {
    	String headrulepath = "F:/my-own-document/数据备份/chn_headrules";
    	String goldfile="F:/my-own-document/数据备份/中文树库/CTB划分/devSet";
    	String parsefile="F:/my-own-document/ACL2011/Chinese/开发集/Feature_Ablation/3order";
    	depAccuracy accuracy= eval(goldfile, parsefile, headrulepath);
    	System.out.println(accuracy.accuracy());
    	System.out.println(accuracy.LA());
    	System.out.println("DONE");
    }
}
