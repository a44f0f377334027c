/*
 * Trains and runs a beam-search transition system whose subclasses supply the valid actions, loss,
 * evaluation and initialization. Structured training reads all sentences into memory, shuffles
 * them each iteration and splits each batch across threads as TrainerTasks, each calling
 * decodeBeamSearch with the shared model. The threads' gold and predicted states are then folded
 * into one averaged gradient (perceptron or MIRA) and applied after every thread of that batch has
 * finished. Pointwise training instead flattens gold action paths into (input, action) samples
 * whose gradients threads accumulate into a shared buffer. Parallel decoding writes one result
 * line per sentence, and the whole object, model included, can be saved and loaded with Java
 * serialization.
 */
package raldevia.transition;

import raldevia.datastructure.Agenda;
import raldevia.datastructure.MaxHeap;
import raldevia.datastructure.Pair;
import raldevia.datastructure.SortedArray;
import raldevia.ml.QPSolver;
import raldevia.threads.WorkQueue;
import raldevia.threads.WorkQueueResult;
import raldevia.transition.model.FeatureVector;
import raldevia.transition.model.InputVector;
import raldevia.transition.model.Model;
import raldevia.util.ArrayUtils;
import raldevia.util.IOUtils;
import raldevia.util.NumUtils;

import java.io.BufferedWriter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * Concrete subclasses must provide action generation, loss, evaluation and initialization; the
 * decoding and training loops here depend on all four.
 */
public abstract class TransitionSystem implements Serializable{
	
	
	/**
	 * Decodes sentences with indices from start up to end in "test" mode and keeps each sentence's
	 * final result string, in sentence order.
	 */
	class ParserTask implements Callable<List<String>>{
		
		TransitionSystem transitioner;
		List<Sentence> sentences;
		int start;
		int end;
		
		public ParserTask(List<Sentence> sentences, int start, int end, TransitionSystem transitioner){
			this.transitioner = transitioner;
			this.sentences = sentences;
			this.start     = start;
			this.end       = end;
		}
		
		// just output labeled sentence
		@Override
		public List<String> call() throws Exception{
			List<String> results = new ArrayList<String>();
			for( int i = start ; i < end; i++){
				// In test mode slot 0 holds no gold state, so slot 1 carries the top-scoring beam
				// state.
				String result = transitioner.decodeBeamSearch(sentences.get( i ), "test" )[1].getFinalResult();
				results.add( result);
			}
			return results;
		}
		
	}
	
	
	/**
	 * Decodes a slice of sentences with the given update type and returns each raw result array:
	 * gold state first, predictions after it.
	 */
	class TrainerTask implements Callable<List<State[]>>{
		
		
		List<Sentence> sentences;
		int start;
		int end;
		TransitionSystem transitioner;
		String trainType;
		
		public TrainerTask(List<Sentence> sentences, int start, int end, TransitionSystem transitioner,
				String trainType){
			this.sentences = sentences;
			this.start     = start;
			this.end       = end;
			this.transitioner = transitioner;
			this.trainType = trainType;
		}
		
		@Override
		public List<State[]> call() throws Exception{
			List<State[]> results = new ArrayList<State[]>();
			for( int i = start; i < end; i++){
				results.add( transitioner.decodeBeamSearch( sentences.get( i ), trainType) );
			}
			return results;
		}
		
	}

	
	private static final long serialVersionUID = 1L;

	/**
	 * When true, decoding stops only once every beam state has terminated; otherwise it stops as
	 * soon as the top state terminates.
	 */
	protected boolean isAllTerminated = false;
	protected Model model;
	
	/**
	 * Caps the agenda, the candidate heap and the score board during decoding.
	 */
	private int beamSize = 10;
	/**
	 * Number of top beam states kept as MIRA constraints; MIRA result arrays therefore have kMIRA
	 * + 1 slots.
	 */
	private int kMIRA    = 5;
	
	public TransitionSystem(int beamSize,int kMIRA, boolean isAllTerminated){
		this.beamSize = beamSize;
		this.kMIRA    = kMIRA;
		this.isAllTerminated = isAllTerminated;
	}
	
	/**
	 * Supplies the candidate actions expanded from a state at each beam step; isTrain is true for
	 * every decode type other than "test".
	 */
	public abstract List<String> getAllValidActions(State state, boolean isTrain);
	/**
	 * Used only by MIRA as the margin each wrong prediction should be separated from gold by.
	 */
	public abstract double loss(State goldState, State predState);
	
	/**
	 * Returns an accuracy; training keeps the averaged parameters of the iteration where it is
	 * highest.
	 */
	public abstract double evaluate( SentenceReader devSet, int miniSize, int numThreads) throws IOException;
	
	public abstract void initialize(SentenceReader trainSet, int miniSize, int numThreads, double labelPower);
	
	
	/**
	 * Runs Iter passes of online structured training, each pass updating the model once per batch
	 * of sentences decoded in parallel, and optionally keeps the best averaged parameters found on
	 * devSet.
	 */
	public void trainForStructureLinearModel(SentenceReader sentenceSet, SentenceReader devSet, final int Iter, int miniSize,final int numThreads, String trainType
			,boolean evaluateWhileTraining)
	 throws IOException{
		
		
		double bestAccuracy = 0;
		double bestIter = 0.0;
		double[] bestParams = null;
		
		
		sentenceSet.reset();
		List<Sentence> sentences = new ArrayList<Sentence>();
		while(sentenceSet.hasNext()){
			sentences.add(sentenceSet.next());
		}
		
		// each thread decodes one sentence per batch
		miniSize = 1;
		
		
		
		// Because miniSize is forced to 1 above, a batch holds numThreads sentences; batchSize is
		// the number of such batches per iteration, and the clamp below trims the last one.
		final int num  = miniSize * numThreads;
		int batchSize = NumUtils.upperBound( (float) sentences.size() / (float) num );
		
		System.out.println( "Iterate "+ Iter + " times, and the batch size for each iteration is " + batchSize);
		
		
		for( int iter = 0; iter < Iter; iter++){
			
			System.out.println( "Iteration "+ iter+"\n Batch:");
		
			long startTime = System.currentTimeMillis();

			// Reshuffling each iteration gives every pass different batch compositions.
			NumUtils.shuffle(sentences);
			for(int i = 0; i < batchSize; i++){
				int start = num * i;
				int end   = start + num;
				if( end > sentences.size()){
					end = sentences.size();
				}
				
				if( i % 10 == 0){
					System.out.print( " " + i );
				}
				
				List<Sentence> samples = new ArrayList<Sentence>();

				for( int k = start ; k < end; k++){
					samples.add( sentences.get( k ));
				}

				// Caps the thread count at the number of samples so a short final batch does not
				// create empty tasks.
				int actualThreads = samples.size() > numThreads ? numThreads : samples.size();

				int actualMiniSize = NumUtils.upperBound( (float) samples.size() / (float) actualThreads );

				final WorkQueueResult<List<State[]>> wq = new WorkQueueResult<List<State[]>>(actualThreads);




				for( int k = 0 ; k < actualThreads; k++){

					final int curStart = k * actualMiniSize;
					int curEnd   = curStart + actualMiniSize;

					if( curEnd > samples.size()){
						curEnd = samples.size();
					}


					FutureTask<List<State[]>> task = new FutureTask<List<State[]>>(  new TrainerTask(samples,curStart, curEnd, this,
							trainType));

					wq.submit( task );
				}

				List<State[]> allStatePairs = new ArrayList<State[]>();
				// Each get blocks until its task is done; an InterruptedException is only printed,
				// dropping that task's states from the batch, while a task failure aborts training
				// with its cause.
				wq.finishWork();
				for( Future<List<State[]>> task: wq.getTasks()){
					try {
						allStatePairs.addAll( task.get() );
					} catch (InterruptedException e) {
						e.printStackTrace();
					} catch (ExecutionException e) {
						throw new RuntimeException(e.getCause());
					}
				}

				FeatureVector gradient = new FeatureVector();
				// Scales every contribution by one over the number of decoded sentences, so the
				// gradient is the batch average.
				double factor = 1.0 / allStatePairs.size();
				if( trainType.equals("MIRA")){
					for( State[] states :  allStatePairs){
						
						// create constraints
						int K = 0;
						// Counts the non-null predictions after gold; a beam smaller than kMIRA
						// leaves trailing slots null, for example kMIRA 5 with 3 beam states gives
						// K = 3.
						for(int l = 1; l < states.length; l++){
							if( states[l] == null){
								break;
							}
							K++;
						}
						
						double[] b = new double[K];
						double[] lam_dist = new double[K];
						FeatureVector[] diff = new FeatureVector[K];
		
						
						FeatureVector goldFV = states[0].getGlobalFeatureVector();
						
						for( int k =0; k < K; k++){
							// Each constraint's b is the loss minus the current score margin, that
							// is how far the margin falls short; loss 2 with gold score 5 and
							// prediction 4 gives b = 2 - 1 = 1.
							lam_dist[k] = states[0].getScore() - states[k+1].getScore();
							b[k] = loss(states[0], states[k+1]);
							b[k] -= lam_dist[k];
							
							diff[k] =FeatureVector.getDistVector( goldFV, states[k+1].getGlobalFeatureVector()) ;
						}
						
						
						
						// Hildreth's method returns one multiplier per constraint; each distance
						// vector then enters the gradient scaled by its multiplier and the batch
						// factor.
						double[] alpha = QPSolver.hildreth(diff, b);
						
						
						for( int k = 0; k < K; k++){
							gradient.add( diff[k], alpha[k] * factor);
						}
					}
					
				}
				else{
					for( State[] states :  allStatePairs ){
						// Perceptron step: only a wrong top prediction contributes, adding gold
						// features and subtracting predicted ones; for early or max-violation
						// decoding these are the partial states where the update was triggered.
						if(!states[1].isGold()){
							gradient.add( states[0].getGlobalFeatureVector(),factor);

							gradient.subtract(states[1].getGlobalFeatureVector() , factor);   
						}
						
						
					}
				}

				// Counts the updates left including this one: with Iter 2 and batchSize 3 the
				// first batch gets 6 - 1 + 1 = 6 and the last gets 6 - 6 + 1 = 1.
				double avg_upd =( (double) Iter* batchSize - ((double) batchSize* iter+ (i+1))+1);



				// Applied only after all threads finished, so every sentence in a batch was
				// decoded with the same weights.
				model.perceptronUpdate( gradient, avg_upd);
			}

			System.out.println();



			long endTime = System.currentTimeMillis();

			System.out.println("Train Time: "+ ( endTime - startTime) / 1000.0);

			
			if( evaluateWhileTraining == true){
				startTime = System.currentTimeMillis();


				// The dev set is scored with the averaged weights, then the raw weights are
				// restored so training continues from them; ties go to the later iteration because
				// of >=.
				double[] oldParams = model.getParam();
				double[] averageParams = model.averageParam();
				

				model.setParam(averageParams);
				double accuracy = evaluate(devSet, miniSize, numThreads);
				if( accuracy >= bestAccuracy){
					bestIter = iter;
					bestAccuracy = accuracy;
					bestParams = averageParams;
				}
				model.setParam(oldParams);



				endTime = System.currentTimeMillis();

				System.out.println("Eval Time: "+ ( endTime - startTime) / 1000.0);


				
			}

			System.gc();
		}
		
		// Without evaluation bestParams stays null and the model keeps its last trained weights.
		if( bestParams != null){
			model.setParam( bestParams);
		}
		
		System.out.println( "The best iteration is " +bestIter);
		
	}
	
	
	/**
	 * Beam-searches one sentence. trainType "test" decodes only; "early", "max" and "MIRA" select
	 * those updates, and any other value returns gold and top prediction at the end. Slot 0 is the
	 * gold state and slot 1 onward the predictions.
	 */
	public State[] decodeBeamSearch( Sentence sent, String trainType ){

		boolean isTrainMode = !trainType.equals("test");

		// In training the gold action sequence is replayed in lockstep with the beam, one gold
		// action per beam step.
		List<String> goldActions    = !trainType.equals("test") ?   sent.getAllActions() : null;
		State goldState             = !trainType.equals("test") ?   sent.buildInitState() : null;
		int goldActionPosition      = 0;
		
		
		// For max-violation updates, the gold state and top prediction are recorded at each step
		// where the violation grows.
		List<State> goldPartialStates = trainType.equals("max") ? new ArrayList<State>() :  null;
		List<State> predPartialStates = trainType.equals("max") ?  new ArrayList<State>() : null;
	


		// for max update
		
		int maxViolationPosition = -1;
		// Any finite margin beats negative infinity, so the first step's pair is always recorded.
		double maxMargin         = Double.NEGATIVE_INFINITY;
		
		
		State[] results;
		if( trainType.equals("MIRA") ){
			results = new State[ kMIRA+1];
		}
		else{
			results = new State[2];
		}
        
        Arrays.fill( results, null);

		// The agenda is the current beam, the heap gathers this step's candidates, and the score
		// board holds scores used to prune expansions.
		Agenda<State> agenda = new Agenda<State>( this.beamSize );
		MaxHeap<State> heap  = new MaxHeap<State>( this.beamSize );

		SortedArray scoreBoard   = new SortedArray( this.beamSize );


		agenda.add( sent.buildInitState() );

		int l = 0;
		while(true){

			l++;
			// After 1000 steps every further step prints each beam state's step count as a
			// diagnostic; the loop still continues.
			if(l > 1000){
				System.out.print("*");

				for(int i = 0; i < agenda.size(); i++){
					State state = agenda.get( i );		
					System.out.print( "("+state.getStep() + ")");
				}
			}


			// Null in test mode and once the gold sequence is used up; the position advances every
			// step regardless.
			String goldAction = goldActions == null ? null : 
				                                      (  goldActionPosition < goldActions.size() ? goldActions.get(goldActionPosition) : null );
			if(goldActions != null){
				goldActionPosition++;
			}

			if( goldAction != null){
				goldState = goldState.transit(goldAction, true, model);
			}


            // sorted beam
           
			heap.clear();
			scoreBoard.clear();
			for(int i = 0; i < agenda.size(); i++){
				State state = agenda.get( i );

				// Terminated states are carried over unchanged so they compete with the new
				// expansions.
				if(!state.isTerminated()){
					List<String> unlabeledFeatures = state.getUnlabeledFeatures();
					
						List<String> actions                       = getAllValidActions( state, isTrainMode );



						for(String action : actions){

							List<String> labeledFeatures = new ArrayList<String>( unlabeledFeatures.size() );
							for( String feature : unlabeledFeatures){
								// Each feature is conjoined with the action as "feature:action",
								// giving action-specific weights.
								labeledFeatures.add( feature + ":" + action);
							}

							// A candidate's score is the parent's accumulated score plus the model
							// score of its labeled features.
							double score = model.score( model.getFeatureVecotr(labeledFeatures)) + state.getScore();
							
							// Double.equals treats NaN as equal to itself, unlike ==, so this
							// catches a NaN score, prints diagnostics and exits the JVM.
							if(Double.valueOf(score).equals(Double.NaN)){
								System.out.println("labeledFeauters " + labeledFeatures);
								System.out.println("Feature Vector: " + model.getFeatureVecotr(labeledFeatures));
								System.out.println("Score " + state.getScore());
								System.out.println( model.score( model.getFeatureVecotr(labeledFeatures)));
								System.out.println(model.toString());
								System.exit(-1);
							}
							// Skips candidates below the score board's minimum before paying for a
							// state transition.
							if( score < scoreBoard.minValue()){
								continue;
							}

							// The gold flag is true when no gold action applies or when the action
							// matches this step's gold action.
							State newState = state.transit( action, goldAction == null ? true : goldAction.equals(action), model);



							// Checked again on the new state's own score, which may differ from
							// the precomputed one.
							if(newState.getScore() < scoreBoard.minValue()){
								continue;
							}

							heap.add( newState );
							scoreBoard.add( newState.getScore());
						}
					
				}
				else{
					heap.add( state);
				}
			}


			agenda.clear();

			// If no candidate survives, a message is printed and the JVM exits.
			if( heap.isEmpty()){
				System.out.println("Parsing Fault.");
				System.exit(-1);
				results[0] = goldState;
				results[1] = agenda.get( 0 );
				return results;
			}

			// Refills the beam with at most beamSize states in the heap's extraction order.
			while(!heap.isEmpty() && agenda.size() < this.beamSize){
				agenda.add( heap.extract());
			}


			// early update
			if( trainType.equals("early")){
				// Early update: once no gold state remains in the beam, decoding stops and returns
				// gold with the current top state.
				State containedGoldState = null;
				for(int i = 0; i < agenda.size(); i++){
					State state = agenda.get( i );
					if( state.isGold()){
						containedGoldState = state;
						break;
					}
				}

				if( containedGoldState == null){

					results[0] = goldState;
					results[1] = agenda.get( 0 );
					return results;
				}

			}
			else if( trainType.equals("max")){
				// Margin by which the top prediction outscores the gold prefix at this step.
				double curMargin = agenda.get( 0).getScore() -goldState.getScore();

				if(curMargin > maxMargin){
					maxMargin = curMargin;
					maxViolationPosition++;
					goldPartialStates.add( goldState);
					predPartialStates.add( agenda.get( 0));
				}
			}
			
			
            
			// Chooses between waiting for the whole beam to terminate and stopping as soon as the
			// top state does.
			if( this.isAllTerminated){
				boolean allterm = true;
				for( int k = 0; k < agenda.size(); k++){
					if( !agenda.get( k ).isTerminated()){
						allterm = false;
						break;
						
					}
				}
				if( allterm){
					break;
				}
			}
			
			else{
				if( agenda.get( 0).isTerminated()){
					break;
				}
			}


		}


		if( trainType.equals("max")){
			 // Returns the pair recorded at the step of largest margin.
			 results[0] =goldPartialStates.get( maxViolationPosition);
			 results[1] =predPartialStates.get( maxViolationPosition);
		}
		else if(trainType.equals("MIRA")){
			results[0] = goldState;
			// Fills up to kMIRA predictions in beam order; unused slots stay null, which the MIRA
			// constraint count relies on.
			for( int i = 0;i < kMIRA && i < agenda.size(); i++){
				results[i+1] = agenda.get( i );
			}
			return results;
		}
		else{
			results[0] = goldState;
			results[1] = agenda.get( 0 );
		}


		return results;
		
	}
	
	/**
	 * Decodes the test set in batches of up to numThreads * numPerThreads sentences, splitting
	 * each batch across threads, and writes one result line per sentence; the file is closed even
	 * on failure.
	 */
	public void decodeParalle( SentenceReader testSet,String outpath, int numThreads, int numPerThreads) throws IOException{
		
		BufferedWriter outFile = IOUtils.build_UTF8_OutputStream(outpath);
		
		long startTime = System.currentTimeMillis();
		int batch = 0;
		try {
			testSet.reset();
		
			while( testSet.hasNext()){
				System.out.print(  batch + " ");
				batch++;
				List<Sentence> sentences = new ArrayList<Sentence>();
				for( int i = 0; i < numThreads * numPerThreads && testSet.hasNext(); i++){
					sentences.add( testSet.next());
				}
			
				int actualThreads = sentences.size() > numThreads ? numThreads : sentences.size();

				int actualMiniSize = NumUtils.upperBound( (float) sentences.size() / (float) actualThreads );
			
				List<String> results = new ArrayList<String>( sentences.size());

				final WorkQueueResult<List<String>> wq = new WorkQueueResult<List<String>>(actualThreads);


				for( int i = 0; i < actualThreads; i++){
					final int start = actualMiniSize * i;
					int end         = start + actualMiniSize;

					if( end > sentences.size() ){
						end = sentences.size();
					}
				
					FutureTask<List<String>> task = new FutureTask<List<String>>( new ParserTask( sentences, start, end, this));
				
					wq.submit( task );

				}

				wq.finishWork();
				// Results are appended in task order, and each task covers a contiguous slice, so
				// lines follow the input order when tasks are returned as submitted.
				for( Future<List<String>> task: wq.getTasks()){
					try {
						results.addAll( task.get() );
					} catch (InterruptedException e) {
						e.printStackTrace();
					} catch (ExecutionException e) {
						throw new RuntimeException(e.getCause());
					}
				}

				for(int i = 0; i < results.size(); i++){
					outFile.write( results.get( i) +"\n");
				}
			}
		} finally {
			outFile.close();
		}

		long endTime = System.currentTimeMillis();

		System.out.println("\nTime: "+ ( endTime - startTime) / 1000.0);
		
		
	}
	

	/**
	 * Writes the whole object, model included; a ".gz" name adds gzip compression. Any failure is
	 * rethrown unchecked with the file name.
	 */
	public void serialize(String filename) {
		try (FileOutputStream fos = new FileOutputStream(filename)) {
			ObjectOutputStream oos;
			if (filename.endsWith(".gz")) {
				GZIPOutputStream gzos = new GZIPOutputStream(fos);
				oos = new ObjectOutputStream(gzos);
			} else {
				oos = new ObjectOutputStream(fos);
			}
			oos.writeObject(this);
			// Closing the object stream also finishes the gzip stream before the file stream is
			// closed.
			oos.flush();
			oos.close();
		} catch (Exception e) {
			throw new RuntimeException("Cannot save the model to " + filename, e);
		}
	}
	
	/**
	 * Mirrors serialize: the ".gz" suffix must match how the file was written, and any failure is
	 * rethrown unchecked.
	 */
	public static TransitionSystem deserialize(String filename) {
		try (FileInputStream fis = new FileInputStream(filename)) {
			ObjectInputStream ois;
			
			if (filename.endsWith(".gz")) {
				GZIPInputStream gzis = new GZIPInputStream(fis);
				ois = new ObjectInputStream(gzis);
			} else {
				ois = new ObjectInputStream(fis);
			}
			TransitionSystem transitioner = (TransitionSystem) ois.readObject();
			ois.close();
			return transitioner;
			
		} catch (Exception e) {
			throw new RuntimeException("Cannot load the model from " + filename, e);
		}
	}
	
	
	
	/**
	 * Size of the current batch, passed to updateWeights along with the accumulated gradients.
	 */
	private int sampleSize = 0;
	
	/**
	 * Trains the model pointwise on (input, gold action) samples taken from gold paths, with
	 * threads accumulating gradients per batch, and optionally keeps the best averaged parameters
	 * on devSet.
	 */
	public void trainForPointwiseNeuralNetworkModel(SentenceReader sentenceSet,  SentenceReader devSet, int Iter, final int miniSize,final int numThreads
			, boolean evaluateWhileTraining )throws IOException{
		double bestAccuracy = 0.0;
		double bestIter = 0.0;
		double[] bestParams = null;

		sentenceSet.reset();
		List<Sentence> sentences = new ArrayList<Sentence>();
		while(sentenceSet.hasNext()){ 
			sentences.add( sentenceSet.next());
		}
		
		{
			System.out.println("Collecting all training samples ... ");
			List<Pair<InputVector, String>> pairs = getAllTrainingSamples(sentences);
			System.out.println("Sample size is " + pairs.size());
			final int num  = miniSize * numThreads;

			int batchSize = NumUtils.upperBound( (float) pairs.size() / (float) num );
			System.out.println( "Iterate "+ Iter + " times, and the batch size for each iteration is " + batchSize);
			
			// One gradient buffer and one position set are shared by all threads and reused for
			// every batch; both are reset before each batch.
			final double[] gradients = model.buildGradients();
			final Set<Integer> nonZeroDiscreteInputPosition = new TreeSet<Integer>();
			
			for(int iter = 0; iter < Iter; iter++){
				System.out.println( "Iteration "+ iter+"\n Batch:");
				NumUtils.shuffle(pairs);
				
				// create work for threads
				long startTime = System.currentTimeMillis();
				
				for(int i = 0; i < batchSize; i++){
					int start = num * i;
					int end   = start + num;
					if( end > pairs.size()){
						end = pairs.size();
					}

					if( i % 50 == 0){
						System.out.print( " " + i );
					}

					final List<Pair<InputVector,String>> samples = new ArrayList<Pair<InputVector,String>>(num);
					// copy batch sample to smaller sets that can be consumed by threads.
					for(int k = start; k < end; k++){
						samples.add( pairs.get( k) );
					}
					
					final int actualThreads = samples.size() > numThreads ? numThreads : samples.size();
					final int actualMiniSize = NumUtils.upperBound( (float) samples.size() / (float) actualThreads);
					
					ArrayUtils.fill( gradients, 0.0, numThreads);
					nonZeroDiscreteInputPosition.clear();
					sampleSize = samples.size();
					
					{
						// finishWork is reached before updateWeights, so the batch's accumulated
						// gradients and touched positions are applied together.
						WorkQueue wq = new WorkQueue(numThreads);
						for(int t = 0; t < actualThreads; t++){
							final int curStart = t * actualMiniSize;
							int curEnd   = curStart + actualMiniSize;

							if( curEnd > samples.size() ){
								curEnd = samples.size();
							}

							final int curEnd2 = curEnd;
							wq.execute( new Runnable(){
								@Override
								public void run() {
									for( int j = curStart; j < curEnd2; j++){
										model.pointwiseTraining( samples.get( j), gradients,nonZeroDiscreteInputPosition);
									}
								}
							});
						}	
						wq.finishWork();
					}

					
					
					model.updateWeights(gradients,sampleSize,nonZeroDiscreteInputPosition);

				}
				System.out.println();

				long endTime = System.currentTimeMillis();
				System.out.println("Train Time: "+ ( endTime - startTime) / 1000.0);
				
				if( evaluateWhileTraining){
					startTime = System.currentTimeMillis();


					double[] oldParams = model.getParam();
					double[] averageParams = model.averageParam();
					

					model.setParam(averageParams);
					double accuracy = evaluate(devSet, miniSize, numThreads);
					if( accuracy >= bestAccuracy){
						bestIter = iter;
						bestAccuracy = accuracy;
						bestParams = averageParams;
					}
					model.setParam(oldParams);



					endTime = System.currentTimeMillis();

					System.out.println("Eval Time: "+ ( endTime - startTime) / 1000.0);
				}
				
				
				

				System.gc();
			}


			
			if( bestParams != null){
				model.setParam( bestParams);
			}

			System.out.println( "The best iteration is " +bestIter);

		}
			
	}
	
	
	/**
	 * Follows each sentence's gold action sequence from its initial state, pairing the input
	 * vector seen before each action with that action; a sentence with 3 gold actions yields 3
	 * samples.
	 */
	private List<Pair<InputVector, String>> getAllTrainingSamples(List<Sentence> trainSet) {
		List<Pair<InputVector, String>> results = new ArrayList<Pair<InputVector,String>>();
		for( Sentence sent:trainSet){
			State state = sent.buildInitState();
			for(String action:     sent.getAllActions()){
				results.add( new Pair<InputVector, String>(state.getInputVector(), action));
				state = state.transit( action, true,model);
			}
		}
		
		return results;
	}
	

	
	
}
