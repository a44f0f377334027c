/*
 * Command-line entry point for the segmenter. args4j fills the public option fields, the training
 * type is checked, two dictionaries are loaded into the static maps, and the mode picks the work.
 * In train mode a Segmenter is initialized on the training set, trained against the dev set, and
 * serialized to the model path. In test mode a saved model decodes every file of a directory into
 * same-named files under the output path; ftest decodes one file into the output path.
 */
package raldevia.transition.wordseg;

import org.kohsuke.args4j.CmdLineException;
import org.kohsuke.args4j.CmdLineParser;
import org.kohsuke.args4j.Option;
import org.kohsuke.args4j.spi.ExplicitBooleanOptionHandler;

import raldevia.dictionary.DictRead;
import raldevia.transition.TransitionSystem;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class WordSegmentToolkit {

	@Option(name = "-train")
	public String trainPath = "./data/train.seg";
	
	@Option(name = "-dev")
	public String devPath = "./data/dev.seg";
	
	/**
	 * Read only in test mode, where it must name an existing directory; listFiles returns null for
	 * anything else.
	 */
	@Option(name = "-test")
	public String testPath = "./data/test.seg";
	
	@Option(name = "-ftest")
	public String ftestPath = "./data/test";
	
	/**
	 * One of train, test or ftest; any other value only prints an error after the dictionaries
	 * have loaded.
	 */
	@Option(name = "-mode")
	public String mode = "train"; // test

	@Option(name = "-iter")
	public int iterations = 20;
	
	@Option(name = "-beam")
	public int beamSize = 10;
	
	@Option(name = "-kMIRA")
	public int kMIRA = 5;
	
	@Option(name = "-out")
	public String outputPath = "./pred.seg";
	
	@Option(name = "-model")
	public String modelPath = "./model/seg.model.gz";

	@Option(name = "-numThreads")
	public int numThreads = 16;
	
	/**
	 * Passed together with numThreads to initialization, training and decoding.
	 */
	@Option(name = "-numPerTheads")
	public int numPerTheads = 16;
	
	/**
	 * Used only by initialize in train mode.
	 */
	@Option(name = "-featureThreshold")
	public int featureThreshold = 0;

	/**
	 * With this handler the option takes an explicit value, such as -evaluateWhileTraining false,
	 * which a plain boolean flag could not express since the default is already true.
	 */
	@Option(name = "-evaluateWhileTraining", handler = ExplicitBooleanOptionHandler.class)
	public boolean evaluateWhileTraining = true;

	/**
	 * train:
	 *  	test
	 * 		standard
	 * 		early
	 * 		max
	 * 		MIRA
	 */
	@Option(name = "-trainType")
	public String trainType = "standard";
	
	/**
	 * Both maps start empty and are replaced by the loaded dictionaries in main before any mode
	 * runs.
	 */
	static public Map<Character,String> map = new HashMap<Character,String>();
	static public Map<String,Integer> ngram_map = new HashMap<String,Integer>();
	
	
	
	public static void main(String[] args) throws IOException {
		WordSegmentToolkit options = new WordSegmentToolkit();
		
		CmdLineParser cmdParser = new CmdLineParser(options);
		try {
			// A bad argument prints the usage and exits with status -1.
			cmdParser.parseArgument(args);
		} catch (CmdLineException e) {
			System.out.println("---------------Word Segmentation toolkit---------------");
			System.out.println("Usages:");
			cmdParser.printUsage(System.out);
			System.out.println("----------------------------------------------------------------------");  

			System.exit(-1);
		}
		
		// whether it is train type is correct
		if (!options.trainType.equals("test") && !options.trainType.equals("standard")
				&& !options.trainType.equals("early") && !options.trainType.equals("max")
				&& !options.trainType.equals("MIRA")){
			throw new RuntimeException("Unsupported train type.");
		}
		
		// In test and ftest this instance is replaced by the deserialized model, so the beamSize
		// and kMIRA given on the command line only shape a newly trained model.
		Segmenter tagger = new Segmenter(
				options.beamSize,
				options.kMIRA);
		
		System.out.println("Dictionary Loading ... ");
		// A dictionary that fails to load stops the run.
		map= DictRead.Char2POSmap();
		ngram_map= DictRead.CTB_ngram();
		
		if (options.mode.equals("train")){
			SegSentenceReader trainSet = new SegSentenceReader(options.trainPath);
			SegSentenceReader devSet = new SegSentenceReader(options.devPath);

			System.out.println("Model initializing ... ");
			tagger.initialize(trainSet, options.numThreads, options.numPerTheads, options.featureThreshold);
			
			System.out.println("Parameter training ...");
			tagger.trainForStructureLinearModel(trainSet,devSet, options.iterations,
					options.numPerTheads, 
					options.numThreads,
					options.trainType,
					options.evaluateWhileTraining);
			
			trainSet.close();
			devSet.close();

			System.out.print("Parameter serializing ... ");
			tagger.serialize(options.modelPath);
			System.out.println("DONE!");
		}
		
		else if (options.mode.equals("test")){
			System.out.print("Loading model ... ");
			// The model file must hold a Segmenter; anything else fails the cast.
			tagger = (Segmenter) TransitionSystem.deserialize(options.modelPath);
			System.out.println("DONE!");
			
			System.out.print("Decoding ... ");
			File f = new File(options.testPath);
			File[] files = f.listFiles();
			
			for(File file : files)
		    {
				String filename = file.getAbsolutePath();
				String outname = options.outputPath + "/" + file.getName();
				SegSentenceReader testSet =
						new SegSentenceReader(filename, true);
				tagger.decodeParalle(
						testSet, outname,
						options.numThreads,
						options.numPerTheads);
				testSet.close();
		    }
		}
		else if (options.mode.equals("ftest")){
			System.out.print("Loading model ... ");
			tagger = (Segmenter) TransitionSystem.deserialize(options.modelPath);
			System.out.println("DONE!");
			
			System.out.print("Decoding ... ");
			SegSentenceReader testSet =
					new SegSentenceReader(options.ftestPath, true);
			tagger.decodeParalle(
					testSet, options.outputPath,
					options.numThreads,
					options.numPerTheads);
			testSet.close();
		}
		else
			System.err.println("Unsupport mode!!!");
    	
		// Printed in every case, including after an unsupported mode.
		System.out.println("DONE!");
	}

}
