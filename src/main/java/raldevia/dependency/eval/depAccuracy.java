/*
 * Holds counts of correct heads, correct labels and total words, sums them across sentences with
 * add, and turns them into ratios.
 */
package raldevia.dependency.eval;

public class depAccuracy 
{
	public int correct = 0;
	public int LabCor = 0;
	public int total = 0;
	
	public depAccuracy()
	{
		
	}
	public depAccuracy(int correct, int total, int labCor)
	{
		this.correct = correct;
		this.LabCor = labCor;
		this.total = total;
	}
	
	public void add(depAccuracy another)
	{
		this.total += another.total;
		this.correct += another.correct;
		this.LabCor += another.LabCor;
	}

	public double accuracy()
	{
		// With total and correct both 0, the double division gives NaN instead of throwing.
		return correct/(double)total;
	}
	
	public double LA()
	{
		return LabCor/(double)total;
	}

}
