/*
 * Specializes TransitionSystem for tagging with a HandCraftedModel. initialize first builds a map
 * from each word to its tags and a count of each word from the training reader, then initializes
 * the model. While decoding, getAllValidActions uses those maps to restrict frequent words to tags
 * seen with them in training. loss counts tag mismatches along two state chains, and evaluate
 * decodes into a temporary file and scores tag accuracy against the gold file.
 */
package raldevia.transition.postag;

import raldevia.transition.SentenceReader;
import raldevia.transition.State;
import raldevia.transition.TransitionSystem;
import raldevia.transition.model.HandCraftedModel;
import raldevia.util.IOUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * The structure extended linear model for POS tagging.
 */
public class POSTagger extends TransitionSystem{
    private static final long serialVersionUID = 1L;

    Map<String, Set<String>> word_POS_Dict;
    Map<String, Integer> word_Counter;
    /**
     * Minimum training frequency at which a word is restricted to its dictionary tags.
     */
    int word_count_threadhold = 5;

    public POSTagger(int beamSize, int kMIRA) {
        super(beamSize, kMIRA, false);
        model = new HandCraftedModel();
    }

    @Override
    public void initialize(SentenceReader trainSet, int numThreads, int numPerTheads, double threshold) {
        try {
            // If reading fails, the trace is printed and model initialization still runs.
            getPOSDictionary( trainSet);
        } catch (IOException e1) {
            e1.printStackTrace();
        }

        model.initialize(trainSet, numThreads, numPerTheads, threshold);
    }

    public void getPOSDictionary(SentenceReader trainSet) throws IOException {
        word_POS_Dict = new TreeMap<String, Set<String>>();
        word_Counter = new TreeMap<String, Integer>();

        // Resets the reader first so that the scan starts at the first sentence regardless of any
        // earlier pass.
        trainSet.reset();
        while (trainSet.hasNext()) {
            POSSentence sentence = (POSSentence) trainSet.next();

            for (int i = 0; i < sentence.size(); i++) {
                String word = sentence.getWord(i);
                String POS = sentence.getAction(i);

                Set<String> POSSet;
                if (word_POS_Dict.containsKey(word)) {
                    POSSet = word_POS_Dict.get(word);
                } else {
                    POSSet = new TreeSet<String>();
                }
                // Duplicates are absorbed by the set, while every occurrence raises the word's
                // count by one.
                POSSet.add(POS);
                word_POS_Dict.put(word, POSSet);

                int count = 0;
                if (word_Counter.containsKey(word)) {
                    count = word_Counter.get(word);
                }
                word_Counter.put(word, count+1);
            }
        }
    }

    /**
     * Needs getPOSDictionary to have run first. In training every tag is allowed. Otherwise, a
     * word seen at least word_count_threadhold times accepts only its seen tags; for example, a
     * word seen 7 times as NN and VV rejects all other tags. Rarer or unseen words (count 0)
     * accept any tag.
     */
    private boolean validSequence(String word, String POS, boolean isTrain) {
        if (isTrain) {
            return true;
        }

        int count = 0;
        if (word_Counter.containsKey(word)) {
            count = word_Counter.get(word);
        }

        if (count >= word_count_threadhold) {
            Set<String> POSSet = word_POS_Dict.get(word);
            if (!POSSet.contains(POS)) {
                return false;
            }
        }

        return true;
    }

    /* (non-Javadoc)
     * @see raldevia.transition.TransitionSystem#getAllValidActions(raldevia.transition.State, boolean)
     */
    @Override
    public List<String> getAllValidActions(State state, boolean isTrainMode) {
       POSState curState = (POSState) state;
       String curWord = curState.getCurWord();


       List<String> valideActions = new ArrayList<String>();
       // Candidate tags come from the model's tag set, filtered by the dictionary check for the
       // current word.
       Set<String> allPossibleActions =model.allPossibleActions();
       for (String action : allPossibleActions) {
           if (validSequence(curWord, action, isTrainMode)) {
               valideActions.add(action);
           }
       }

       return valideActions;
    }

    /* (non-Javadoc)
     * @see raldevia.transition.TransitionSystem#loss(raldevia.transition.State, raldevia.transition.State)
     */
    @Override
    public double loss(State goldState, State predState) {
        POSState curGoldState = (POSState) goldState;
        POSState curPredState = (POSState) predState;

        // Both states must be at the same step, so the two chains can be walked back in lockstep.
        if (curGoldState.getStep() != curPredState.getStep()) {
            throw new RuntimeException("Undefined POSTagger.loss()");
        }

        double l = 0;
        // Stops when either chain reaches its initial state, where the action is null. Gold NN VV
        // against predicted NN NN gives a loss of 1.
        while(curGoldState.getAction() !=null && curPredState.getAction() != null) {
            if (!curGoldState.getAction().equals(curPredState.getAction())) {
                l++;
            }

            curGoldState = (POSState) curGoldState.getPrevState();
            curPredState = (POSState) curPredState.getPrevState();
        }

        return l;
    }


    /* (non-Javadoc)
     * @see raldevia.transition.TransitionSystem#evaluate(raldevia.transition.SentenceReader, int, int)
     */
    @Override
    public double evaluate(SentenceReader devSet, int numThreads, int numPerTheads) throws IOException {
        // The temporary file name combines the thread count and the current time in milliseconds;
        // the file is removed in the finally block.
        String tmpPath = "./tmp.pos." + numThreads + "." + System.currentTimeMillis();

        decodeParalle(devSet, tmpPath, numThreads, numPerTheads);

        int total = 0;
        int correct = 0;
        BufferedReader goldIn = IOUtils.build_UTF8_InputStream(devSet.getPath());
        BufferedReader predIn = IOUtils.build_UTF8_InputStream(tmpPath);
        String line = "";
        try {
            // Gold and predicted lines are paired in order, so the output must keep one line per
            // input sentence in the input's order.
            while ((line = goldIn.readLine()) != null) {
                POSSentence goldSent = new POSSentence(line);
                POSSentence predSent = new POSSentence(predIn.readLine());



                // A length mismatch is reported; the gold tokens past the predicted ones count
                // as wrong.
                if (goldSent.size() != predSent.size()) {
                    System.out.println("Error: size different");

                    System.out.println("Gold: " + goldSent.toString());
                    System.out.println("Pred: " + predSent.toString());
                }

                total += goldSent.size();

                for (int i = 0; i < goldSent.size() && i < predSent.size(); i++) {
                    if (goldSent.getAction(i).equals(predSent.getAction(i))) {
                        correct++;
                    }
                }
            }
        } finally {
            goldIn.close();
            predIn.close();

            File file = new File(tmpPath);
            if (file.exists()) {
                file.delete();
            }
        }

        // With no gold tokens this is 0.0 divided by 0, which gives NaN.
        double accuracy = (double)correct / total;

        System.out.println("Accuracy is " + accuracy);

        return accuracy;
    }
}
