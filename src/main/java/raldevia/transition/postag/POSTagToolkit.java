package raldevia.transition.postag;

import org.kohsuke.args4j.CmdLineException;
import org.kohsuke.args4j.CmdLineParser;
import org.kohsuke.args4j.Option;
import org.kohsuke.args4j.spi.ExplicitBooleanOptionHandler;

import raldevia.transition.TransitionSystem;

import java.io.IOException;

/**
 * The entry of the POS tag toolkit for easy use.
 * Usage:
 * java raldevia.transition.postag.POSTagToolkit
 *   -train /path/to/pos.train
 *   -dev /path/to/pos.dev
 *   -test /path/to/pos.test
 *   [Optional]
 *   -iter      [Number of iterations]
 *   -beam      [Size of beam]
 *   -model     [Model file, no usage in training mode]
 *   -out       [Prediction file, no usage in training mode]
 *   -numPerTheads
 *   -numThreads [Number of threads, recommend no more num of cores]
 *   -featureThreshold [Threshold for feature, recommend 1 or 2]
 *   -POSThreshold [Threshold for POS, recommend 5]
 *   -trainType    [train type: standard | early | max | MIRA.]
 *   -mode         [train | test | eval.]
 *   -kMIRA        [MIRA constraint number]
 */
public class POSTagToolkit {
    // path for training corpus
    @Option(name = "-train")
    public String trainPath = "./data/train.pos";

    // path for development corpus, not necessary
    @Option(name = "-dev")
    public String devPath = "./data/dev.pos";

    // path of the test corpus
    @Option(name = "-test")
    public String testPath = "./data/test.pos";

    // toolkit mode, train | test | eval
    @Option(name = "-mode")
    public String mode = "train";

    // number of iteration
    @Option(name = "-iter")
    public int iterations = 20;

    // size of beam
    @Option(name = "-beam")
    public int beamSize = 10;

    // size of k constraints for MIRA, recommend 5
    @Option(name = "-kMIRA")
    public int kMIRA = 5;

    // prediction file
    @Option(name = "-out")
    public String outputPath = "./pred.pos";

    // model file
    @Option(name = "-model")
    public String modelPath = "./model/POS.model.gz";

    /**
     * Passed unchanged to initialization, training, decoding and evaluation.
     */
    @Option(name = "-numThreads")
    public int numThreads = 16;

    @Option(name = "-numPerTheads")
    public int numPerTheads = 16;

    /**
     * Passed as the model's feature threshold during initialization; 0 is the default.
     */
    @Option(name = "-featureThreshold")
    public int featureThreshold = 0;

    @Option(name = "-POSThreshold")
    public int POSThreshold = 5;


    /**
     * Takes true or false; given alone, it sets true.
     */
    @Option(name = "-evaluateWhileTraining", handler = ExplicitBooleanOptionHandler.class)
    public boolean evaluateWhileTraining = true;


    @Option(name = "-trainType")
    public String trainType = "standard";

    public static void main(String[] args) throws IOException {
        POSTagToolkit options = new POSTagToolkit();

        // parse arguments
        CmdLineParser cmdParser = new CmdLineParser(options);

        // A parse error prints the usage text and exits with status -1 before anything is loaded.
        try {
            cmdParser.parseArgument(args);
        } catch (CmdLineException e) {
            System.out.println("---------------POS tagging toolkit---------------");
            System.out.println("Usages:");
            cmdParser.printUsage(System.out);
            System.out.println("----------------------------------------------------------------------");
            System.exit(-1);
        }


        // Case-sensitive check, done before any work starts. "test" is also accepted, though it is
        // not listed in the usage text.
        if (!options.trainType.equals("test") && !options.trainType.equals("standard") && !options.trainType.equals("early") && !options.trainType.equals("max") && !options.trainType.equals("MIRA")) {
            throw new RuntimeException("Unsupported train type.");
        }

        // In test and eval modes this instance is replaced by the deserialized tagger, so -beam
        // and -kMIRA only shape a model during training.
        POSTagger tagger = new POSTagger(options.beamSize, options.kMIRA);

        // training mode: preprocess and collect features |  iterate and decode | store the model
        if (options.mode.equals("train")) {
            POSSentenceReader trainSet = new POSSentenceReader(options.trainPath);
            POSSentenceReader devSet = new POSSentenceReader(options.devPath);
            System.out.println("Model initializing ... ");
            // Must run before training; it builds the tag dictionary and the model's feature set
            // from the training file.
            tagger.initialize(trainSet, options.numThreads, options.numPerTheads, options.featureThreshold);

            System.out.println("Parameter training ...");
            tagger.trainForStructureLinearModel(trainSet, devSet, options.iterations, options.numPerTheads, options.numThreads, options.trainType, options.evaluateWhileTraining);
            trainSet.close();
            devSet.close();

            System.out.print("Parameter serializing ... ");
            tagger.serialize(options.modelPath);
            System.out.println("DONE!");
        }
        // test mode: load the model | decode the test data
        else if (options.mode.equals("test")) {
            System.out.print("Loading model ... ");
            // The model file must hold a serialized POSTagger, or this cast fails.
            tagger = (POSTagger) TransitionSystem.deserialize(options.modelPath);
            System.out.println("DONE!");

            System.out.print("Decoding ... ");
            POSSentenceReader testSet = new POSSentenceReader(options.testPath);
            tagger.decodeParalle(testSet, options.outputPath, options.numThreads, options.numPerTheads);
            testSet.close();
        }
        // evaluation mode
        else if (options.mode.equals("eval")) {
            System.out.print("Loading model ... ");
            tagger = (POSTagger) TransitionSystem.deserialize(options.modelPath);
            System.out.println("DONE!");


            POSSentenceReader testSet = new POSSentenceReader(options.testPath);

            System.out.println("Evaluating ... ");
            double accuracy = tagger.evaluate(testSet, options.numThreads, options.numPerTheads);
            System.out.println("The accuracy is " + accuracy);
            testSet.close();
        }
        // unknown mode
        else {
            // An unknown mode does no work but still falls through to the final DONE message.
            System.err.println("Unsupport mode!!!");
        }

        System.out.println("DONE!");
    }
}
