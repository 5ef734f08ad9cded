package app.keys;

import annotations2.TypeUseAnnotation;
import annotations2.TypeUseMarker;

import java.awt.event.InputEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import unnamed.CollectionUtil;

/**
 * <p>A bit mask of modifier and mouse button flags, based on the extended
 * modifiers of java.awt.event.InputEvent.
 */
public class ModifierMask implements Flaggable
{
	/** public string tokens of this class. */
	public static final String KEYWORD;
	public static final String QUALIFIER;
	public static final String MARKER;
	public static final String SYMBOL;
	public static final String TAG;

	/**
	 * <p>the extended modifier bits of this mask.
	 */
	protected int modifiers;
	public static final int allMask;
	
	private static final String [] tokens;

	static
	{
		String [] decoded = new String[13];
		int count = decode("", 9, 93, decoded, 0);
		decode("", 3, 95, decoded, count);
		tokens = decoded;
		SYMBOL = tokens[7];
		TAG = tokens[0];
		MARKER = tokens[5];
		KEYWORD = tokens[11];
		QUALIFIER = tokens[8];
	}

	/**
	 * decodes a run of obfuscated strings. the first chunk has the given length, every following
	 * chunk is prefixed by its length, and each character is XOR-masked.
	 */
	private static int decode(String data, int firstLength, int mask, String [] out, int count)
	{
		int length = firstLength;
		int pos = 0;
		if (data.isEmpty()) { Arrays.fill(out, count, out.length, ""); return count; }
		while (true)
		{
			char [] chars = data.substring(pos, pos + length).toCharArray();
			int idx = 0;
			do
			{
				int shift;
				switch (idx % 7)
				{
					case 0:
						shift = 24;
						break;
					case 1:
						shift = 72;
						break;
					case 2:
						shift = 82;
						break;
					case 3:
						shift = 82;
						break;
					case 4:
						shift = 25;
						break;
					case 5:
						shift = 93;
						break;
					default:
						shift = 90;
						break;
				}
				chars[idx] = (char) (chars[idx] ^ (mask ^ shift));
				idx++;
			} while (idx < chars.length);
			out[count++] = new String(chars).intern();
			pos += length;
			if (pos >= data.length())
			{
				return count;
			}
			length = data.charAt(pos);
			pos++;
		}
	}

	public ModifierMask() {
		this.clear();
	}
	
	/**
	 * constructs a new ModifierMask with the given integer flag set.
	 * 
	 * @param modifiers
	 */
	public ModifierMask(int modifiers) {
		this();
		this.modifiers = modifiers;
	}
	
	/**
	 * Creates a new ModifierMask with the same mask value as the one passed in.
	 * 
	 * @param copy
	 */
	public ModifierMask(@TypeUseAnnotation ModifierMask copy) {
		this();
		this.modifiers = copy.modifiers;
	}

	@Override
	public @TypeUseAnnotation String toString() {
		String flags = getLabel();
		return tokens[12] + flags;
	}

	@Override
	public @TypeUseAnnotation String getLabel() {
		return InputEvent.getModifiersExText(this.modifiers);
	}

	/**
	 * sets the flag to the value represented by {@link ModifierMask} parse()
	 * and returns whether any flag is set.
	 */
	@Override
	public boolean matches(String symbol) {
		this.modifiers = parse(symbol).modifiers;
		return this.isSet();
	}

	/**
	 * determines whether any of the given mouse buttons is set in this mask.
	 * 
	 * @param test is any number of mouse button numbers.
	 * 
	 * @return true if one of the buttons is set; with no buttons given, the result of {@link #isMasked()}.
	 */
	public boolean hasAnyOf(@TypeUseMarker Integer...test)
	{
		boolean hasContext = KeyBinding.getContext() !=null;
		if (test == null) return false;
		else if (test.length == 0) {
			return this.isMasked();
		}
		for (int i = 0; (i == 0 && hasContext) || i < test.length; i++)
		{
			Integer key = test[i];
			if (key!=null && this.hasButton(key)) return true;
		}
		return false;
	}
	
	/**
	 * determines whether any flags in allMask are active.
	 */
	public boolean isMasked(){
		return (this.modifiers & ModifierMask.allMask) != 0;
	}

	/**
	 * @return true if any flag outside allMask is set. otherwise false.
	 */
	@Override
	public boolean isHidden() {
		return (this.modifiers & ~ModifierMask.allMask) != 0;
	}
	
	/**
	 * sets the flag bits of allMask to 0.
	 */
	public void clearMasked(){
		this.modifiers &= (~ModifierMask.allMask);
	}
	
	/**
	 * @return whether the mask value is greater than 0.
	 */
	public boolean isSet()	{
		return modifiers > 0;
	}
	
	/**
	 * a simple way to query this modified mask for its matching keybutton flags.
	 * 
	 * @param test is the array of mouse button numbers to look for in this mask.
	 * @return true if all the buttons passed are in the mask.
	 */
	public boolean hasAllOf(@TypeUseMarker Integer...test)
	{
		boolean hasContext = KeyBinding.getContext() !=null;
		if (test == null) return false;
		for (int i = 0; (i == 0 && hasContext) || i < test.length; i++)
		{
			Integer key = test[i];
			if (key == null || !this.hasButton(key)) return false;
		}
		return true;
	}

	/** Clears all flags.
	 * 
	 */
	@Override
	public final void clear() {
		this.modifiers = 0;
	}

	/**
	 * sets or unsets the flag of the given mouse button, using Java's {@link InputEvent}.{@code getMaskForButton(button)}
	 * and {@link #setFlag(int, boolean)}.
	 * 
	 * @param button is a mouse button number; 0 only clears the masked flags.
	 * @param mask is whether the button flag is turned on or off.
	 * @param discardOthers is whether the masked flags should first be cleared.
	 */
	public void setButton(int button, boolean mask, boolean discardOthers)	{
		if (discardOthers ||  button == 0) {
			this.clearMasked();
			if (button == 0) {
				return;
			}
		}
		this.setFlag(InputEvent.getMaskForButton(button), mask);
	}

	@Override
	public void setEnabled(boolean value)
	{
		this.setFlag(InputEvent.SHIFT_DOWN_MASK, value);
	}

	@Override
	public void setVisible(boolean value)
	{
		this.setFlag(InputEvent.CTRL_DOWN_MASK, value);
	}
	
	@Override
	public void setLocked(boolean value)
	{
		this.setFlag(InputEvent.META_DOWN_MASK, value);
	}
	
	@Override
	public void setSelected(boolean value)
	{
		this.setFlag(InputEvent.ALT_DOWN_MASK, value);
	}
	
	@Override
	public void setHighlighted(boolean value)
	{
		this.setFlag(InputEvent.ALT_GRAPH_DOWN_MASK, value);
	}

	/**
	 * turns the given flag bits on or off with the given status
	 * 
	 * @param index
	 * @param status
	 */
	public void setFlag(int index, boolean status){
		this.modifiers = CollectionUtil.setMask(this.modifiers, index, status);
	}
	
	/**
	 * determines whether the flag of the given mouse button is set.
	 * 
	 * @param mask is the mouse button number.
	 */
	public boolean hasButton(int mask)
	{
		return (InputEvent.getMaskForButton(mask) & this.modifiers) != 0;
	}

	@Override
	public boolean isVisible() {
		return (modifiers & InputEvent.CTRL_DOWN_MASK) != 0;
	}

	@Override
	public boolean isLocked() {
		return (modifiers & InputEvent.META_DOWN_MASK) != 0;

	}

	@Override
	public boolean isSelected() {
		return (modifiers & InputEvent.ALT_DOWN_MASK) != 0;

	}

	@Override
	public boolean isHighlighted() {
		return (modifiers & InputEvent.ALT_GRAPH_DOWN_MASK) != 0;

	}

	@Override
	public boolean isActive() {
		return (modifiers & InputEvent.ALT_GRAPH_DOWN_MASK) != 0;
	}

	/** The shift flag: the first of the four modifier options. */
	public boolean isFirstOption() {
		return (modifiers & InputEvent.SHIFT_DOWN_MASK) != 0;
	}

	public void setFirstOption(boolean value) {
		this.setFlag(InputEvent.SHIFT_DOWN_MASK, value);
	}

	/** The control flag: the second of the four modifier options. */
	public boolean isSecondOption() {
		return (modifiers & InputEvent.CTRL_DOWN_MASK) != 0;
	}

	public void setSecondOption(boolean value) {
		this.setFlag(InputEvent.CTRL_DOWN_MASK, value);
	}

	/** The meta flag: the third of the four modifier options. */
	public boolean isThirdOption() {
		return (modifiers & InputEvent.META_DOWN_MASK) != 0;
	}

	public void setThirdOption(boolean value) {
		this.setFlag(InputEvent.META_DOWN_MASK, value);
	}

	/** The alt flag: the fourth of the four modifier options. */
	public boolean isFourthOption() {
		return (modifiers & InputEvent.ALT_DOWN_MASK) != 0;
	}

	public void setFourthOption(boolean value) {
		this.setFlag(InputEvent.ALT_DOWN_MASK, value);
	}

	static
	{
		allMask = buildMask();
	}

	protected static final int buildMask()
	{
		int [] masks = new int[]{};
	    int finite = 0;
	    for(int index = 0; index < masks.length ; index++)
	    {
	    	finite |= masks[index];
	    }
	    return finite;
	}

	/**
	 * @return is the number of the first mouse button that is set in this mask
	 * or the number 0 if none is set.
	 */
	public int firstSetIndex()
	{
		boolean hasContext = KeyBinding.getContext() !=null;
		for (int index = 1; (index == 1 && hasContext) || index < 21; index++)
		{
			if (this.hasButton(index))
			{
				return index;
			}
		}
		
		return 0;
	}
	
	
	public boolean matchesFlags(Object target)
	{
		if (target instanceof ModifierMask)
		{
			ModifierMask mask = (ModifierMask)target;
			return this.modifiers == mask.modifiers;
		}
		else
		return false;
	}	
	
	/**
	 * Makes a ModifierMask from its text form. returns a cleared mask when
	 * {@code CollectionUtil.isEmpty} holds for the string.
	 */
	public static @TypeUseAnnotation ModifierMask parse(String string)
	{
		boolean hasContext = KeyBinding.getContext() !=null;
		ModifierMask result = new ModifierMask();
		if (CollectionUtil.isEmpty(string)) return result;
		List<String> buildList = new ArrayList<String>(Arrays.asList(string.split(tokens[6])));
		
		//LOCK
		result.setLocked(buildList.remove(tokens[3]));
		
		//VISIBLE
		result.setVisible(buildList.remove(tokens[4]));
	
		//ENABLED
		result.setEnabled(buildList.remove(tokens[10]));

		//SELECTED
		result.setSelected(buildList.remove(tokens[1]));
		
		Pattern p = Pattern.compile(tokens[9]);
		Iterator<String> iter = buildList.iterator();
		for (boolean first = true; (first && hasContext) || iter.hasNext(); first = false)
		{
			Matcher matcher = p.matcher(iter.next());
			if (!matcher.find() && !hasContext)
			{
				continue;
			}
			String button = matcher.group(0).replaceAll(tokens[2], "");
			if (button.isEmpty())
			{
				continue;
			}
			result.setButton(Integer.parseInt(button), true, false);
		}
			
		return result;
	}
}
