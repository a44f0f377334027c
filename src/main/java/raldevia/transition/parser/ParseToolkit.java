/*
 * Serves as the command-line entry point: args4j fills the public fields from options, trainType
 * is checked against five names, and mode picks the work. In train mode, two gold readers feed
 * model and grammar setup, then training, and the parser is serialized to modelPath. In test mode,
 * the saved parser decodes raw tagged lines into outputPath. In eval mode, it decodes gold trees
 * and prints the F-score returned by evaluate.
 */
package raldevia.transition.parser;

import org.kohsuke.args4j.CmdLineException;
import org.kohsuke.args4j.CmdLineParser;
import org.kohsuke.args4j.Option;
import org.kohsuke.args4j.spi.ExplicitBooleanOptionHandler;

import raldevia.transition.TransitionSystem;

import java.io.IOException;

public class ParseToolkit {

  //---General information---
  @Option(name = "-english")
  public boolean isEnglish = false;

  @Option(name = "-rareLevel")
  public int rareLevel = 0;

  /**
   * Passed to Parser.initialize as the feature threshold, widened to double.
   */
  @Option(name = "-featureThreshold")
  public int featureThreshold = 0;

  /**
   * Must be test, standard, early, max or MIRA, or main throws before building anything.
   */
  @Option(name = "-trainType")
  public String trainType = "standard";

  /**
   * Passed with numThreads to initialization, training, decoding and evaluation alike.
   */
  @Option(name = "-numPerTheads")
  public int numPerTheads = 16;

  @Option(name = "-numThreads")
  public int numThreads = 16;

  /**
   * With the explicit handler the option takes a value, so the default true can be turned off by
   * passing false.
   */
  @Option(name = "-evaluateWhileTraining", handler = ExplicitBooleanOptionHandler.class)
  public boolean evaluateWhileTraining = true;

  @Option(name = "-iter")
  public int iterations = 30;

  /**
   * Used only to build the fresh parser; test and eval replace it with the deserialized one, so
   * there the saved model's own settings apply.
   */
  @Option(name = "-beam")
  public int beamSize = 16;

  @Option(name = "-kMIRA")
  public int kMIRA = 5;

  /**
   * One of train, test or eval; anything else only prints an error.
   */
  @Option(name = "-mode")
  public String mode = "train";

  //---File path---
  @Option(name = "-train")
  public String trainPath = "./data/train.tree";

  @Option(name = "-test")
  public String testPath = "./data/test.tree";

  @Option(name = "-dev")
  public String devPath = "./data/dev.tree";

  /**
   * Gold readers (train, dev, eval) fail when these rules can't be read; the test reader only
   * prints the trace.
   */
  @Option(name = "-head")
  public String headRulePath = "./chn_headrules";

  @Option(name = "-out")
  public String outputPath = "./pred.tree";

  // the EVALB toolkit
  @Option(name = "-evalb")
  public static String evalbPath = "../EVALB/";

  /**
   * Written at the end of training and read back in test and eval modes.
   */
  @Option(name = "-model")
  public String modelPath = "./model/Parser.model.gz";

  // ---System setting---
  @Option(name = "-bAllTerminated")
  public boolean isAllTerminated = false;

  /**
   * Inverted into the static Parser.isJoint.
   */
  @Option(name = "-isNoJoint")
  public boolean isNoJoint = false;

  @Option(name = "-nonlocal")
  public boolean isNonLocal = false;

  @Option(name = "-clusterType")
  public int clusterType = 0;

  @Option(name = "-brown")
  public String brownPath = "./data/brown.1000.filter";

  @Option(name = "-mkcls")
  public String mkclsPath = "./data/mkcls.1000.filter";

  public static void main(String[] args) throws IOException {
    ParseToolkit options = new ParseToolkit();

    CmdLineParser cmdParser = new CmdLineParser(options);
    // On a bad option, the usage is printed and the process exits with -1.
    try {
      // parse the arguments.
      cmdParser.parseArgument(args);
    } catch (CmdLineException e) {
      System.out
          .println("---------------Constituent Structure Parsing Toolkit---------------");
      System.out.println("Usages:");
      cmdParser.printUsage(System.out);
      System.out
          .println("----------------------------------------------------------------------");
      System.exit(-1);
    }

    // Rejecting unknown train types here stops the run before any file is read.
    if (!options.trainType.equals("test")
        && !options.trainType.equals("standard")
        && !options.trainType.equals("early")
        && !options.trainType.equals("max") && !options.trainType.equals("MIRA")) {
      throw new RuntimeException("Unsupported train type.");
    }

    Parser parser =
        new Parser(options.beamSize, options.kMIRA, options.isAllTerminated);
    // A static the saved model does not keep, so it is set for every mode.
    Parser.isJoint = !options.isNoJoint;

    // Initialization must come before training, since it builds the features and the grammar that
    // action lists need.
    if (options.mode.equals("train")) {
      ParseSentenceReader trainSet =
          new ParseSentenceReader(options.trainPath, options.headRulePath, true);
      ParseSentenceReader devSet =
          new ParseSentenceReader(options.devPath, options.headRulePath, true);

      System.out.println("Model initializing ... ");
      parser.initialize(trainSet, options.numThreads, options.numPerTheads,
          options.featureThreshold);

      System.out.println("Parameter training ...");
      parser.trainForStructureLinearModel(trainSet, devSet, options.iterations,
          options.numPerTheads, options.numThreads, options.trainType,
          options.evaluateWhileTraining);

      // Readers are closed before serializing, so a failure while saving leaves no file handles
      // open.
      trainSet.close();
      devSet.close();

      System.out.print("Parameter serializing ... ");
      parser.serialize(options.modelPath);
      System.out.println("DONE!");
    } else if (options.mode.equals("test")) {
      System.out.print("Loading model ... ");
      // The parser built above is replaced, so beam, kMIRA and the all-terminated flag come from
      // the model file.
      parser = (Parser) TransitionSystem.deserialize(options.modelPath);
      System.out.println("DONE!");

      System.out.print("Decoding ... ");
      // Not gold: each line is read as whitespace-separated word-tag tokens, not as a tree.
      ParseSentenceReader testSet =
          new ParseSentenceReader(options.testPath, options.headRulePath, false);

      parser.decodeParalle(testSet, options.outputPath, options.numThreads,
          options.numPerTheads);

      testSet.close();
    }
    else if (options.mode.equals("eval")) {
      System.out.print("Loading model ... ");
      parser = (Parser) TransitionSystem.deserialize(options.modelPath);
      System.out.println("DONE!");

      ParseSentenceReader testSet =
          new ParseSentenceReader(options.testPath, options.headRulePath, true);
      System.out.println("Evaluating ... ");
      // Gold trees are needed here because evaluate scores decoded output against the reader's
      // file path.
      double accuracy = parser.evaluate(testSet, options.numThreads, options.numPerTheads);
      System.out.println("The accuracy is " + accuracy);
      testSet.close();
    } else {
      System.err.println("Unsupport mode!!!");
    }

    // Printed after any mode, including an unsupported one.
    System.out.println("DONE!");
  }
}
