///
/// Simple map class.
///
/// Empty slots hold Integer.MIN_VALUE + 1, removed slots hold
/// Integer.MIN_VALUE.
///
public final class SimpleMap 
{
	private int[]		keys;
	private Object[]	values;
	
	private int 	size;
	private int	maxSize;
	
	/// The default size of the map.
	private final static int DEFAULT_SIZE = 128;
	
	/// Constructor.
	SimpleMap()
	{
		// The two arrays are parallel, so a key and its value always share one slot index.
		keys = new int[ DEFAULT_SIZE ];
		values = new Object[ DEFAULT_SIZE ];

		for( int i = 0; i < DEFAULT_SIZE; i++ )
		{
			keys[i] = Integer.MIN_VALUE + 1;
		}
		
		// With 128 slots this gives 96, the live-entry count at which put grows the table.
		this.maxSize = ( DEFAULT_SIZE * 75 ) / 100;
		this.size = 0;
	}
	
	/// Get the value of the key.
	public final Object get(int key)
	{
		// Linear probing starts at key modulo capacity; key 130 with 128 slots starts at slot 2.
		int i = key % keys.length;
		int firstProbedIndex = -1;
		
		// The probe passes removed slots and other keys, and stops at an empty slot, at the
		// matching key, or on wrapping back to the first slot it probed.
		while( i != firstProbedIndex && ( keys[i] == Integer.MIN_VALUE || keys[i] != Integer.MIN_VALUE + 1 && keys[i] != key ) )
		{
			if( firstProbedIndex == -1 )
			{
				firstProbedIndex = i;
			}

			++i;
			i = i % keys.length;
		}
		
		return ( keys[i] == Integer.MIN_VALUE + 1 || i == firstProbedIndex ? null : values[i] );
	}
	
	/// Put a new value into the map.
	public final void put(int key, Object value)
	{
		int i = key % keys.length;
		int firstProbedIndex = -1;
		// Set at each removed slot the probe passes, so it ends on the last one seen.
		int firstAvailableIndex = -1;
		
		while( i != firstProbedIndex && ( keys[i] == Integer.MIN_VALUE || keys[i] != Integer.MIN_VALUE + 1 && keys[i] != key ) )
		{
			if( firstProbedIndex == -1 )
			{
				firstProbedIndex = i;
			}
			if( keys[i] == Integer.MIN_VALUE )
			{
				firstAvailableIndex = i;
			}
			
			++i;
			i = i % keys.length;
		}
		
		// An absent key goes into a removed slot when one was passed, so freed slots are reused.
		if( ( keys[i] == Integer.MIN_VALUE + 1 || i == firstProbedIndex ) && firstAvailableIndex != -1 )
		{
			i = firstAvailableIndex;
			
			keys[i] = key;
			values[i] = value;
			size++;
		}
		else if( firstProbedIndex != i )
		{
			// At this point the probe stopped either on an empty slot, where a new entry is added,
			// or on the key itself, where only the value is replaced and size is unchanged.
			if( keys[i] == Integer.MIN_VALUE || keys[i] == Integer.MIN_VALUE + 1 || keys[i] != key )
			{
				keys[i] = key;
				values[i] = value;
				size++;
			}
			else
			{
				values[i] = value;
			}
		}
		
		
		// At 96 of 128, the table becomes 256 slots with a limit of 192. Re-putting only live keys
		// from zero drops the removed markers.
		if( size >= maxSize )
		{
			final int newSize = keys.length * 2;
			this.maxSize = ( newSize * 75 ) / 100;
			
			int[] oldKeys = keys;
			Object[] oldValues = values;
			
			keys = new int[ newSize ];
			values = new Object[ newSize ];
			
			for( int j = 0; j < newSize; j++ )
			{
				this.keys[j] = Integer.MIN_VALUE + 1;
			}
			
			size = 0;
			for( int j = 0; j < oldKeys.length; j++ )
			{
				if( oldKeys[j] != Integer.MIN_VALUE + 1 && oldKeys[j] != Integer.MIN_VALUE )
				{
					put(oldKeys[j], oldValues[j]);
				}
			}
		}
	}
	
	public final void remove(int key)
	{
		int i = key % keys.length;
		int firstProbedIndex = -1;
		
		while( i != firstProbedIndex && ( keys[i] == Integer.MIN_VALUE || keys[i] != Integer.MIN_VALUE + 1 && keys[i] != key ) )
		{
			if( firstProbedIndex == -1 )
			{
				firstProbedIndex = i;
			}

			++i;
			i = i % keys.length;
		}
		
		if( !( keys[i] == Integer.MIN_VALUE + 1 || i == firstProbedIndex ) )
		{
			// The removed marker, unlike an empty slot, lets later probes continue past this slot
			// to keys stored beyond it.
			keys[i] = Integer.MIN_VALUE;
			values[i] = null;
			
			size--;
		}
	}
}
