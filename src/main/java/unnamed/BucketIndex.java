/*
 * Sorts Item2 objects into 32 weight buckets, records each item's weight in a map and keeps a
 * running total of item counts. add2 is the only mutator, and the getters hand out the live
 * collections.
 */
package unnamed;

import annotations2.TypeUseAnnotation;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

class BucketIndex 
{
	private int total;  	
	private final Map<Item2, Double> weights;
	private final Set<Item2>[] buckets;

	public int getTotal() {
		return total;
	}

	public Map<Item2, Double> getWeights() {
		return weights;
	}

	public Set<Item2>[] getBuckets() {
		return buckets;
	}

	@SuppressWarnings({ "boxing", "unchecked", "rawtypes" })
	public BucketIndex() 
	{
		weights = new HashMap<Item2, Double>();
		buckets = (Set<Item2>[]) new HashSet[32];
		for (int i = 0; i < 32; i++)
		{
			buckets[i] = new HashSet<Item2>();
		}
	}

	public int add2(@TypeUseAnnotation Item2 item, double weight) 
	{
		weights.put(item, weight);
		// Buckets are 3.125 wide and clamped to 0..31, so weight 50 goes to bucket 16, weight 150
		// to 31, and a negative weight to 0.
		int index = Math.max(0, Math.min((int)(weight / 3.125), 31));
		buckets[index].add(item);
		int count = item.getCount();
		total += count;
		return count;
	}
}
