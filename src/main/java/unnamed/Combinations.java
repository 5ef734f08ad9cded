/*
 * Enumerates every r-element subset of 0..n-1 once, at construction, and stores each as a 1-based
 * array keyed by its lexicographic index. The constructor computes the binomial count, then starts
 * the recursive generate on the full pool. generate fills one shared working array and copies it
 * out at each leaf, so a stored array does not change after it is stored.
 */
package unnamed;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class Combinations {

	private int n;
	private int r;
	private int count;
	private int index;
	
	private Map<Integer, int[]> combinationsByIndex = new HashMap<Integer, int[]>();
	
	
	public int getCount() {
		return count;
	}
	
	public int getN() {
		return n;
	}
	
	public int getR() {
		return r;
	}
	
	
	/**
	 * Returns the stored array itself, not a copy, and null for an index outside 0..getCount()-1.
	 */
	public int[] getCombination(int i) {
		return this.combinationsByIndex.get(i);
	}
	
	/**
	 * Returns the HashMap's live values view; only getCombination guarantees index order.
	 */
	public Collection<int[]> getCombinations() {
		return this.combinationsByIndex.values();
	}
	
	public Combinations(int n, int r) {
		this.n = n;
		this.r = r;
		
		// binomial coefficient n over r
		int i = this.n;
		int j = 1;
		int count = 1;
		// After j steps count equals C(n, j), so multiplying before dividing stays exact: n=8, r=5
		// runs 8, 28, 56, 70, 56. A large n can overflow int in count * i.
		while (!(i <= this.n - this.r)) {
			count = count * i / j;
			i--;
			j++;
		}
		this.count = count;
		
		this.index = 0;
		int[] combination = new int[this.r];
		int[] rest = new int[this.n];
		
		for (int k=0; k<this.n; k++) {
			rest[k] = k;
		}
		
		this.generate(0, combination, rest, this.n);
	}
	
	
	private void generate(int offset, int[] combination, int[] rest, int restCount) {
		int[] remaining = new int[this.n];
		
		// Prunes branches that cannot fill the r - offset open slots, which also gives r > n no
		// results, matching its zero count.
		if (restCount < this.r - offset) 
			return;
		
		if (offset == this.r) {
			int[] combinationOne = new int[this.r];
			this.combinationsByIndex.put(this.index, combinationOne);
			
			for (int k=0; k<this.r; k++) {
				combinationOne[k] = combination[k] + 1;
			}
			
			this.index++;
		}
		else {
			// Passing only the elements after rest[i] keeps each subset increasing: n=3, r=2
			// yields {1,2}, {1,3}, {2,3}. remaining is rewritten only after the child call
			// returns.
			for (int i=0; i<restCount; i++) {
				combination[offset] = rest[i];
				
				for (int j=i+1; j<restCount; j++) {
					remaining[j-(i+1)] = rest[j];
				}
				
				this.generate(offset+1, combination, remaining, restCount-(i+1));
			}
		}
	}
	

	
	
	public static void main(String[] args) {
		Combinations combinations = new Combinations(8, 5);
		
		for (int index=0; index<combinations.getCount(); index++) {
			int[] combination = combinations.getCombination(index);
			System.out.print("");
			
			for (int i=0; i<combinations.getR(); i++) {
				System.out.print(combination[i]);
				
				if (i < combinations.getR() - 1)
					System.out.print(strings[1]);
			}
			
			System.out.println(strings[0]);
		}
		
		System.out.println("\n");
	}

	private static final String[] strings;

	// decodes the string table
	static {
		int pos = -1;
		int count = 0;
		String[] values = new String[2];
		String s = "";
		int length = s.length();
		int chunkLength = 3;
		if (s.isEmpty()) Arrays.fill(values, ""); else while (true) {
			pos++;
			char[] decrypted = s.substring(pos, pos + chunkLength).toCharArray();
			int j = decrypted.length;
			boolean active = (j > 1 ? true : false);
			for (int k = 0; (!active && k == 0) || k < j; k++) {
				decrypted[k] ^= 23 ^ switch (k % 7) {
				case 0 -> 40;
				case 1 -> 121;
				case 2 -> 40;
				case 3 -> 9;
				case 4 -> 51;
				case 5 -> 53;
				default -> 38;
				};
			}
			values[count++] = new String(decrypted).intern();
			if ((pos += chunkLength) >= length) {
				break;
			}
			chunkLength = s.charAt(pos);
		}
		strings = values;
	}

}
