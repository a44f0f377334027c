/*
 * Command-line entry point: args4j fills the annotated public fields, then main checks the
 * training type, optionally loads two word-cluster maps into PipelineParser's static fields, and
 * runs one of three modes. "train" builds a parser, initializes its model and grammar from gold
 * training trees, trains against a dev set and serializes the model. "test" deserializes a model
 * and decodes word_POS lines into the output file. "eval" deserializes a model and scores it
 * against gold trees. In every mode joint mode is set from -isNoJoint before any reader is
 * created.
 */
package raldevia.transition.pipelineparser;

import org.kohsuke.args4j.CmdLineException;
import org.kohsuke.args4j.CmdLineParser;
import org.kohsuke.args4j.Option;
import org.kohsuke.args4j.spi.ExplicitBooleanOptionHandler;

import raldevia.dataprocess.ClusterProcesser;
import raldevia.transition.TransitionSystem;

import java.io.IOException;

/*
 * The Toolkit interface of Transition Parser
 * 
 */
public class PipelineParseToolkit {

	/*
	 * Train parameter
	 */
	@Option(name = "-english")
	public boolean isEnglish = false;
	@Option(name = "-rareLevel")
	public int rareLevel = 0;
	@Option(name = "-featureThreshold")
	public int featureThreshold = 0;
	@Option(name = "-trainType")
	public String trainType = "standard";
	/**
	 * Batch size per thread, passed to initialization, training, decoding and evaluation.
	 */
	@Option(name = "-numPerTheads")
	public int numPerTheads = 16;
	@Option(name = "-numThreads")
	public int numThreads = 16;
	/**
	 * With this handler the option takes an explicit value, as in "-evaluateWhileTraining false";
	 * it is the only way to turn off this default-true flag.
	 */
	@Option(name = "-evaluateWhileTraining", handler = ExplicitBooleanOptionHandler.class)
	public boolean evaluateWhileTraining = true;
	@Option(name = "-iter")
	public int iterations = 30;
	@Option(name = "-beam")
	public int beamSize = 16;
	@Option(name = "-kMIRA")
	public int kMIRA = 5;
	@Option(name = "-mode")
	public String mode = "train";
	@Option(name = "-train")
	public String trainPath = "./data/train.tree";
	@Option(name = "-test")
	public String testPath = "./data/test.tree";
	@Option(name = "-dev")
	public String devPath = "./data/dev.tree";
	/**
	 * Used by every reader; a gold reader throws if the rules can't be loaded, while the test-mode
	 * reader only prints the error.
	 */
	@Option(name = "-head")
	public String headRulePath = "./chn_headrules";
	@Option(name = "-out")
	public String outputPath = "./pred.tree";
	@Option(name = "-evalb")
	public static String evalbPath = "../EVALB/";
	@Option(name = "-model")
	public String modelPath = "./model/PipelineParser.model.gz";
	/**
	 * Only read in train mode, where it goes to the parser constructor.
	 */
	@Option(name = "-bAllTerminated")
	public boolean isAllTerminated = false;
	/**
	 * Inverted into setJoint in each mode, so joint mode is on unless this flag is given.
	 */
	@Option(name = "-isNoJoint")
	public boolean isNoJoint = false;
	@Option(name = "-nonlocal")
	public boolean isNonLocal = false;
	/**
	 * Any value above 0 turns clusters on and loads both files; the value is not otherwise used
	 * here.
	 */
	@Option(name = "-clusterType")
	public int clusterType = 0;
	@Option(name = "-brown")
	public String brownPath = "./data/brown.1000.filter";
	@Option(name = "-mkcls")
	public String mkclsPath = "./data/mkcls.1000.filter";
	
	public static void main(String args[]) throws IOException {
		
		/*
		 * classes for parsing options
		 */
		PipelineParseToolkit options = new PipelineParseToolkit();
		CmdLineParser cmdParser = new CmdLineParser(options);
		try {
			cmdParser.parseArgument(args);
		} catch (CmdLineException e) {
			// handling of wrong arguments
			System.out.println("---------------Constituent Structure Parsing Toolkit---------------");
			System.out.println("Usages:");
			cmdParser.printUsage(System.out);
			System.out.println("----------------------------------------------------------------------");
			// On bad arguments the usage is printed and the process exits with status -1 before
			// any work starts.
			System.exit(-1);
		}
		
		// The check is case-sensitive and runs before any file is read, so for example "mira" is
		// rejected.
		if (!options.trainType.equals("test") && !options.trainType.equals("standard")
				&& !options.trainType.equals("early") && !options.trainType.equals("max") && !options.trainType.equals("MIRA")) {
			throw new RuntimeException("Unsupported train type.");
		}

		// The cluster maps live in static fields of PipelineParser, so they must be loaded before
		// the parser trains or decodes.
		if (options.clusterType > 0) {
			PipelineParser.setCluster(true);

			System.out.print("Load brown clusters from " + options.brownPath + " ...");
			PipelineParser.brownMap = ClusterProcesser.readClusterFile(options.brownPath);
			System.out.println("DONE!");

			System.out.print("Load mkcls clusters from " + options.mkclsPath + " ...");
			PipelineParser.mkclsMap = ClusterProcesser.readClusterFile(options.mkclsPath);
			System.out.println("DONE!");
		}
		
		// check and load parameter
		PipelineParser parser = null;
		if (options.mode.equals("train")) {
			parser = new PipelineParser(options.beamSize, options.kMIRA, options.isAllTerminated);
			parser.setJoint(!options.isNoJoint);
			// Both training and dev readers are gold readers, so each line is parsed as a
			// bracketed tree, binarized and turned into gold actions.
			PipelineParseSentenceReader trainSet = new PipelineParseSentenceReader (options.trainPath, options.headRulePath, true);
			PipelineParseSentenceReader devSet = new PipelineParseSentenceReader (options.devPath, options.headRulePath, true);
			System.out.println("Model initializing ... ");
			// initialize consumes the training reader and resets it itself, so the same reader can
			// then be passed to training.
			parser.initialize(trainSet, options.numThreads, options.numPerTheads, options.featureThreshold);
			System.out.println("Parameter training ...");
			parser.trainForStructureLinearModel(trainSet, devSet, options.iterations, options.numPerTheads, options.numThreads, options.trainType,
					options.evaluateWhileTraining);
			trainSet.close();
			devSet.close();
			System.out.print("Parameter serializing ... ");
			parser.serialize(options.modelPath);
			System.out.println("DONE!");
		} else if (options.mode.equals("test")) {
			System.out.print("Loading model ... ");
			// The model file must hold a serialized PipelineParser, or this cast throws.
			parser = (PipelineParser) TransitionSystem.deserialize(options.modelPath);
			parser.setJoint(!options.isNoJoint);
			System.out.println("DONE!");
			System.out.print("Decoding ... ");
			// isGold false makes each test line a plain word_POS sentence with no gold actions.
			PipelineParseSentenceReader testSet = new PipelineParseSentenceReader (options.testPath, options.headRulePath, false);
			parser.decodeParalle(testSet, options.outputPath, options.numThreads, options.numPerTheads);
			testSet.close();
		} else if (options.mode.equals("eval")) {
			System.out.print("Loading model ... ");
			parser = (PipelineParser) TransitionSystem.deserialize(options.modelPath);
			parser.setJoint(!options.isNoJoint);
			System.out.println("DONE!");
			PipelineParseSentenceReader testSet = new PipelineParseSentenceReader (options.testPath, options.headRulePath, true);
			System.out.println("Evaluating ... ");
			double accuracy = parser.evaluate(testSet, options.numThreads, options.numPerTheads);
			System.out.println("The accuracy is " + accuracy);
			testSet.close();
		} else {
			// An unknown mode only prints an error; the final "DONE!" is still printed.
			System.err.println("Unsupport mode!!!");
		}
		System.out.println("DONE!");
	}

}
