/*
 * Parses StreamTokenizer input into a tree of DrawNode items: keyword lines steer the parse,
 * component declarations open child items, and any other word becomes an attribute. parseEntry
 * handles one entry and either skips the line or hands the tokenizer to parseItem. parseItem loops
 * over lines and dispatches on the case number that keywordIndex gives for each keyword.
 * Declarations go to parseIdentifierItem or parseComponentKeyword, which look up the type through
 * componentIndex, open a child with beginItem and call parseItem again for the child's body. Both
 * index tables are built lazily and cached, and strings17 is filled once by the static
 * initializer.
 */
package unnamed;

import java.util.Arrays;

import annotations2.TypeUseMarker;

import java.io.IOException;
import java.io.StreamTokenizer;
import java.net.URL;

public class ComponentParser extends PipeListParser {
	/**
	 * Lazily built table from Keyword ordinal to the case number parseItem switches on; volatile
	 * so that a fully built array is visible to other threads once it is stored.
	 */
	private static volatile int[]	keywordIndexCache;
	/**
	 * Lazily built table from ComponentType ordinal to the case number used by parseIdentifierItem
	 * and parseComponentKeyword.
	 */
	private static volatile int[]	componentIndexCache;
	/**
	 * Nineteen-entry text table set once by the static initializer; entries serve as log message
	 * parts, a skipped word, a line prefix and attribute names.
	 */
	private static final String[]	strings17;
	
	public ComponentParser(@TypeUseMarker Log2 Log2) {
		super(Log2);
	}
	
	@Override
	public int parseEntry(StreamTokenizer Input,
	final URL Source) throws IOException {
		try {
			if ((Input.lineno() % 1000000) == 0) Log.LOG.debug(strings17[17] + (Input.lineno() / 1000000));
			// A matching word consumes the rest of the line and returns its joined length, so the
			// line adds nothing to the tree.
			if (strings17[15].equals(Input.sval)) return readWordsJoined(Input," ").length();
			// Prefixed lines are skipped the same way only while inHeader is false, which lasts
			// until parseComponentKeyword opens a BEGIN item.
			if (!this.inHeader && !strings17[5].isEmpty() && Input.sval.startsWith(strings17[5])) return readWordsJoined(Input," ").length();
			parseItem(this.currentItem,Input);
		} catch (final IOException e) {
			throw e;
		}
		return (Input.lineno() * 5);
	}
	
	/**
	 * Handles one line per pass until end of input or a closing keyword; it returns 5 for ending
	 * keywords, or the joined line length for ONERROR.
	 */
	@Override
	protected int parseItem(final DrawNode currentElement,final StreamTokenizer Input) throws IOException {
		// the reader state decides whether the end of input is checked before the first token
		final String state = DocumentParser.readState();
		// When state is null, the first pass only tests for end of input and then loops back
		// without reading a token, so Input.sval still holds the word the caller left there.
		boolean checkEnd = state == null;
		while (true) {
			if (checkEnd) {
				if (Input.ttype == StreamTokenizer.TT_EOF) {
					return 5;
				}
				checkEnd = false;
				continue;
			}
			final String word = Input.sval;
			// findKeyword maps the word to a Keyword, and keywordIndex turns that into a case
			// number: END gives 4 and closes this level, while NULL (1) and unlisted constants (0)
			// reach default.
			final Keyword keyword = findKeyword(word);
			switch (keywordIndex()[keyword.ordinal()]) {
				case 2: {
					// INPUT (2) hands the rest of the line to parseComponentKeyword and ends this
					// level.
					parseComponentKeyword(currentElement,Input);
					return 5;
				}
				case 3: {
					// NEW (3) builds a child; with no state the loop goes on, otherwise control
					// falls into the END case and this level returns.
					parseIdentifierItem(currentElement,Input);
					if (state == null) break;
				}
				case 4: {
					// END (4) resets the current node from context and returns, which ends the
					// nested parseItem call the caller is waiting on.
					setCurrentFromContext((TreeNode3) currentElement,Input);
					return 5;
				}
				case 5: {
					return readWordsJoined(Input," ").length();
				}
				case 10: {
					// POS (10) applies the joined line as a value; when state is set, control
					// falls on into ORI and then default.
					tryApplyValue(currentElement,readWordsJoined(Input," "));
					if (state == null) break;
				}
				case 11: {
					applyText(currentElement,readWordsJoined(Input," "));
					if (state == null) break;
				}
				default: {
					// Any other word becomes an attribute named by the word itself, with the rest
					// of the line joined by spaces as its value.
					final String value = readWordsJoined(Input," ");
					if (warnLevel > 0) {
						// The line-number message is logged when reading stopped on a non-word
						// token; the keyword message is logged when it stopped on a word or when
						// state is set.
						if (Input.sval == null) Log.LOG.info(value + strings17[2] + Input.lineno());
						if (Input.sval != null || state != null)
							Log.LOG.info(strings17[12] + (keyword == Keyword.NULL ? word : keyword) + strings17[14] + value + strings17[1] + Input.lineno());
					}
					// With no element and a null state the attribute is dropped after a warning.
					if (currentElement == null) {
						Log.LOG.warn(strings17[0] + Input.sval);
						if (state == null) break;
					}
					if (value != null) currentElement.setAttribute(word,value);
				}
			}
			// Skipping newlines puts the next line's first word in Input.sval, and checkEnd makes
			// the loop test for end of input before dispatching it.
			advanceToNonNewline(Input);
			checkEnd = true;
		}
	}
	
	/**
	 * Reads a type word and an optional name, opens a child with beginItem, tags it with its type
	 * and parses its body recursively; it returns false whenever it finishes without an exception.
	 */
	@Override
	protected boolean parseIdentifierItem(final DrawNode currentElement,final StreamTokenizer Input) throws IOException {
		final String state, typeWord, name;
		final ComponentType type;
		final DrawNode item;
		
		try {
			Input.nextToken();
			state = DocumentParser.readState();
			type = findComponentType(Input.sval);
			// Unknown words map to ComponentType.NULL, case 1, which logs an error with the line
			// number; known types only log info, but fall into that error too when state is set.
			switch (componentIndex()[type.ordinal()]) {
				default:
					Log.LOG.info(strings17[18] + Input.sval);
					if (state == null) break;
				case 1:
					Log.LOG.error(strings17[7] + Input.sval + strings17[10] + Input.lineno());
			}
			
			typeWord = Input.sval;
			Input.nextToken();
			// If the token after the type is not a word, the type word is reused as the name, so
			// for VALVE followed by 12 the child is named VALVE.
			name = Input.ttype == StreamTokenizer.TT_WORD ? Input.sval : typeWord;
			item = beginItem(currentElement,name);
			
			Log.LOG.info(strings17[6] + type + " " + name);
			// Unknown types keep their raw word in the type attribute, and known types store the
			// constant name.
			item.setAttribute(strings17[16],type == ComponentType.NULL ? typeWord : type.name());
			advanceToNonNewline(Input);
			// The child's body is parsed until its own END or end of input, and then control
			// returns to the caller's loop.
			parseItem(item,Input);
			return false;
		} catch (final IOException e) {
			throw e;
		}
	}
	
	/**
	 * This method parses keywords
	 */
	@Override
	@SuppressWarnings("incomplete-switch")
	protected void parseComponentKeyword(final DrawNode currentElement,final StreamTokenizer Input) throws IOException {
		// Only a word token after the keyword is handled; any other token is consumed and the
		// method returns.
		final String state;
		final ComponentType type;
		
		state = DocumentParser.readState();
		Input.nextToken();
		if (Input.ttype == StreamTokenizer.TT_WORD) {
			type = findComponentType(Input.sval);
			try {
				// Cases follow componentIndex: NULL 1, BEGIN 2, FINISH 3, END 4. With no state
				// each case returns; with state set, control falls into the next case.
				switch (componentIndex()[type.ordinal()]) {
					case 1: {
						Log.LOG.error(strings17[11] + Input.sval);
						if (state == null) return;
					}
					case 2:
						// Setting inHeader makes parseEntry stop skipping prefixed lines.
						this.inHeader = true;
						// The header child is named after the type constant, for example BEGIN,
						// and its body is parsed recursively.
						final DrawNode item = beginItem(currentElement,type.toString());
						advanceToNonNewline(Input);
						parseItem(item,Input);
						if (state == null) return;
					case 4:
						// END reads two more tokens, the expected value first and then the name of
						// the element to check.
						Input.nextToken();
						final String expected = Input.sval;
						Input.nextToken();
						final String name = Input.sval;
						final TreeNode3 element = currentElement.findByName(name,true);
						
						if (element == null) {
							Log.LOG.error(strings17[13] + currentElement + strings17[9] + name);
							if (state == null) return;
						}
						final String actual = element.getAttribute(strings17[3]);
						// A mismatch between the element's stored attribute and the expected value
						// is only logged, and parsing goes on either way.
						if (! CollectionUtil.equal((Object) actual,(Object) expected)) Log.LOG.error(strings17[4] + actual + " " + expected);
						return;
					case 3:
						// FINISH resets the current node from context.
						setCurrentFromContext((TreeNode3) currentElement,Input);
						return;
					default:
						// Any other recognized type is logged as an error here.
						Log.LOG.error(strings17[8] + Input.sval);
						return;
				}
			} catch (final IOException e) {
				throw e;
			}
		}
	}
	
	/**
	 * Builds the table once and caches it. Each assignment sits in its own try, so a constant
	 * absent from the runtime enum throws NoSuchFieldError and is skipped, leaving its slot 0,
	 * which parseItem sends to default. Concurrent first calls may each build an array, but every
	 * array holds the same values.
	 */
	static int[] keywordIndex() {
		final int[] cached = keywordIndexCache;
		if (cached != null) return cached;
		
		final int[] indices = new int[Keyword.values().length];
		try {
			indices[Keyword.BUIL.ordinal()] = 23;
		} catch (final NoSuchFieldError e) {
		}
		try {
			indices[Keyword.CCEN.ordinal()] = 29;
		} catch (final NoSuchFieldError e) {
		}
		try {
			indices[Keyword.CCLA.ordinal()] = 30;
		} catch (final NoSuchFieldError e) {
		}
		try {
			indices[Keyword.DELDSG.ordinal()] = 36;
		} catch (final NoSuchFieldError e) {
		}
		try {
			indices[Keyword.DSCO.ordinal()] = 33;
		} catch (final NoSuchFieldError e) {
		}
		try {
			indices[Keyword.DUTY.ordinal()] = 32;
		} catch (final NoSuchFieldError e) {
		}
		try {
			indices[Keyword.END.ordinal()] = 4;
		} catch (final NoSuchFieldError e) {
		}
		try {
			indices[Keyword.FALS.ordinal()] = 39;
		} catch (final NoSuchFieldError e) {
		}
		try {
			indices[Keyword.HBOR.ordinal()] = 18;
		} catch (final NoSuchFieldError e) {
		}
		try {
			indices[Keyword.HCON.ordinal()] = 20;
		} catch (final NoSuchFieldError e) {
		}
		try {
			indices[Keyword.HDIR.ordinal()] = 14;
		} catch (final NoSuchFieldError e) {
		}
		try {
			indices[Keyword.HPOS.ordinal()] = 12;
		} catch (final NoSuchFieldError e) {
		}
		try {
			indices[Keyword.HSTU.ordinal()] = 22;
		} catch (final NoSuchFieldError e) {
		}
		try {
			// INPUT maps to 2, the parseComponentKeyword case in parseItem.
			indices[Keyword.INPUT.ordinal()] = 2;
		} catch (final NoSuchFieldError e) {
		}
		try {
			indices[Keyword.INSC.ordinal()] = 35;
		} catch (final NoSuchFieldError e) {
		}
		try {
			indices[Keyword.LABEL.ordinal()] = 6;
		} catch (final NoSuchFieldError e) {
		}
		try {
			indices[Keyword.LHEA.ordinal()] = 16;
		} catch (final NoSuchFieldError e) {
		}
		try {
			indices[Keyword.LNTP.ordinal()] = 31;
		} catch (final NoSuchFieldError e) {
		}
		try {
			indices[Keyword.LSTU.ordinal()] = 41;
		} catch (final NoSuchFieldError e) {
		}
		try {
			indices[Keyword.LTAI.ordinal()] = 17;
		} catch (final NoSuchFieldError e) {
		}
		try {
			indices[Keyword.NEW.ordinal()] = 3;
		} catch (final NoSuchFieldError e) {
		}
		try {
			// NULL maps to 1, which has no case in parseItem and so reaches default.
			indices[Keyword.NULL.ordinal()] = 1;
		} catch (final NoSuchFieldError e) {
		}
		try {
			indices[Keyword.ONERROR.ordinal()] = 5;
		} catch (final NoSuchFieldError e) {
		}
		try {
			indices[Keyword.ORI.ordinal()] = 11;
		} catch (final NoSuchFieldError e) {
		}
		try {
			indices[Keyword.ORIF.ordinal()] = 42;
		} catch (final NoSuchFieldError e) {
		}
		try {
			indices[Keyword.PLANU.ordinal()] = 37;
		} catch (final NoSuchFieldError e) {
		}
		try {
			indices[Keyword.POS.ordinal()] = 10;
		} catch (final NoSuchFieldError e) {
		}
		try {
			indices[Keyword.POSF.ordinal()] = 43;
		} catch (final NoSuchFieldError e) {
		}
		try {
			indices[Keyword.PRES.ordinal()] = 26;
		} catch (final NoSuchFieldError e) {
		}
		try {
			indices[Keyword.PSPE.ordinal()] = 28;
		} catch (final NoSuchFieldError e) {
		}
		try {
			indices[Keyword.PTSP.ordinal()] = 34;
		} catch (final NoSuchFieldError e) {
		}
		try {
			indices[Keyword.RETURN.ordinal()] = 7;
		} catch (final NoSuchFieldError e) {
		}
		try {
			indices[Keyword.SHOP.ordinal()] = 24;
		} catch (final NoSuchFieldError e) {
		}
		try {
			indices[Keyword.SPKBRK.ordinal()] = 44;
		} catch (final NoSuchFieldError e) {
		}
		try {
			indices[Keyword.SPRE.ordinal()] = 40;
		} catch (final NoSuchFieldError e) {
		}
		try {
			indices[Keyword.TBOR.ordinal()] = 19;
		} catch (final NoSuchFieldError e) {
		}
		try {
			indices[Keyword.TCON.ordinal()] = 21;
		} catch (final NoSuchFieldError e) {
		}
		try {
			indices[Keyword.TDIR.ordinal()] = 15;
		} catch (final NoSuchFieldError e) {
		}
		try {
			indices[Keyword.TEMP.ordinal()] = 25;
		} catch (final NoSuchFieldError e) {
		}
		try {
			indices[Keyword.TPOS.ordinal()] = 13;
		} catch (final NoSuchFieldError e) {
		}
		try {
			indices[Keyword.TPRESS.ordinal()] = 27;
		} catch (final NoSuchFieldError e) {
		}
		try {
			indices[Keyword.TRUE.ordinal()] = 38;
		} catch (final NoSuchFieldError e) {
		}
		try {
			indices[Keyword.endhandle.ordinal()] = 9;
		} catch (final NoSuchFieldError e) {
		}
		try {
			indices[Keyword.handle.ordinal()] = 8;
		} catch (final NoSuchFieldError e) {
		}
		// The cache is stored only after every entry is set, so readers of the volatile field
		// never see a partly filled table.
		keywordIndexCache = indices;
		return indices;
	}
	
	/**
	 * Uses the same scheme for ComponentType; only NULL, BEGIN, FINISH and END (1 to 4) have their
	 * own cases in the switches above, and every other type reaches a default.
	 */
	static int[] componentIndex() {
		final int[] cached = componentIndexCache;
		if (cached != null) return cached;
		
		final int[] indices = new int[ComponentType.values().length];
		try {
			indices[ComponentType.ARCHIV.ordinal()] = 37;
		} catch (final NoSuchFieldError e) {
		}
		try {
			indices[ComponentType.ATTACHMENT.ordinal()] = 8;
		} catch (final NoSuchFieldError e) {
		}
		try {
			// BEGIN maps to 2, which opens a header item in parseComponentKeyword.
			indices[ComponentType.BEGIN.ordinal()] = 2;
		} catch (final NoSuchFieldError e) {
		}
		try {
			indices[ComponentType.BEND.ordinal()] = 28;
		} catch (final NoSuchFieldError e) {
		}
		try {
			indices[ComponentType.BOX.ordinal()] = 32;
		} catch (final NoSuchFieldError e) {
		}
		try {
			indices[ComponentType.BRANCH.ordinal()] = 7;
		} catch (final NoSuchFieldError e) {
		}
		try {
			indices[ComponentType.CAP.ordinal()] = 29;
		} catch (final NoSuchFieldError e) {
		}
		try {
			indices[ComponentType.CBOX.ordinal()] = 34;
		} catch (final NoSuchFieldError e) {
		}
		try {
			indices[ComponentType.CTOR.ordinal()] = 35;
		} catch (final NoSuchFieldError e) {
		}
		try {
			indices[ComponentType.CYLINDER.ordinal()] = 30;
		} catch (final NoSuchFieldError e) {
		}
		try {
			indices[ComponentType.DAMPER.ordinal()] = 43;
		} catch (final NoSuchFieldError e) {
		}
		try {
			indices[ComponentType.ELBOW.ordinal()] = 20;
		} catch (final NoSuchFieldError e) {
		}
		try {
			indices[ComponentType.END.ordinal()] = 4;
		} catch (final NoSuchFieldError e) {
		}
		try {
			indices[ComponentType.EQUIPMENT.ordinal()] = 11;
		} catch (final NoSuchFieldError e) {
		}
		try {
			indices[ComponentType.FBLI.ordinal()] = 19;
		} catch (final NoSuchFieldError e) {
		}
		try {
			indices[ComponentType.FILTER.ordinal()] = 27;
		} catch (final NoSuchFieldError e) {
		}
		try {
			indices[ComponentType.FINISH.ordinal()] = 3;
		} catch (final NoSuchFieldError e) {
		}
		try {
			indices[ComponentType.FLANGE.ordinal()] = 18;
		} catch (final NoSuchFieldError e) {
		}
		try {
			indices[ComponentType.FRMWORK.ordinal()] = 10;
		} catch (final NoSuchFieldError e) {
		}
		try {
			indices[ComponentType.FTUBE.ordinal()] = 17;
		} catch (final NoSuchFieldError e) {
		}
		try {
			indices[ComponentType.GASKET.ordinal()] = 15;
		} catch (final NoSuchFieldError e) {
		}
		try {
			indices[ComponentType.GENPRI.ordinal()] = 36;
		} catch (final NoSuchFieldError e) {
		}
		try {
			indices[ComponentType.GENSEC.ordinal()] = 40;
		} catch (final NoSuchFieldError e) {
		}
		try {
			indices[ComponentType.HACC.ordinal()] = 45;
		} catch (final NoSuchFieldError e) {
		}
		try {
			indices[ComponentType.HVAC.ordinal()] = 13;
		} catch (final NoSuchFieldError e) {
		}
		try {
			indices[ComponentType.INSTRUMENT.ordinal()] = 38;
		} catch (final NoSuchFieldError e) {
		}
		try {
			indices[ComponentType.NBOX.ordinal()] = 33;
		} catch (final NoSuchFieldError e) {
		}
		try {
			indices[ComponentType.NCYLINDER.ordinal()] = 31;
		} catch (final NoSuchFieldError e) {
		}
		try {
			indices[ComponentType.NOZZLE.ordinal()] = 23;
		} catch (final NoSuchFieldError e) {
		}
		try {
			// NULL maps to 1 and marks unrecognized type words, which triggers the error cases.
			indices[ComponentType.NULL.ordinal()] = 1;
		} catch (final NoSuchFieldError e) {
		}
		try {
			indices[ComponentType.OLET.ordinal()] = 24;
		} catch (final NoSuchFieldError e) {
		}
		try {
			indices[ComponentType.PCOMPONENT.ordinal()] = 26;
		} catch (final NoSuchFieldError e) {
		}
		try {
			indices[ComponentType.PIPE.ordinal()] = 14;
		} catch (final NoSuchFieldError e) {
		}
		try {
			indices[ComponentType.POINSP.ordinal()] = 42;
		} catch (final NoSuchFieldError e) {
		}
		try {
			indices[ComponentType.REDUCER.ordinal()] = 25;
		} catch (final NoSuchFieldError e) {
		}
		try {
			indices[ComponentType.SILENCER.ordinal()] = 44;
		} catch (final NoSuchFieldError e) {
		}
		try {
			indices[ComponentType.SITE.ordinal()] = 5;
		} catch (final NoSuchFieldError e) {
		}
		try {
			indices[ComponentType.SPINE.ordinal()] = 41;
		} catch (final NoSuchFieldError e) {
		}
		try {
			indices[ComponentType.STRUCTURE.ordinal()] = 9;
		} catch (final NoSuchFieldError e) {
		}
		try {
			indices[ComponentType.SUBEQUIPMENT.ordinal()] = 12;
		} catch (final NoSuchFieldError e) {
		}
		try {
			indices[ComponentType.TEE.ordinal()] = 21;
		} catch (final NoSuchFieldError e) {
		}
		try {
			indices[ComponentType.TUBING.ordinal()] = 16;
		} catch (final NoSuchFieldError e) {
		}
		try {
			indices[ComponentType.VALVE.ordinal()] = 22;
		} catch (final NoSuchFieldError e) {
		}
		try {
			indices[ComponentType.WELD.ordinal()] = 39;
		} catch (final NoSuchFieldError e) {
		}
		try {
			indices[ComponentType.ZONE.ordinal()] = 6;
		} catch (final NoSuchFieldError e) {
		}
		componentIndexCache = indices;
		return indices;
	}
	
	
	// decodes the string table from two length-prefixed blocks
	static {
		// Table size matches the nineteen indices read through strings17.
		final String[] decoded = new String[19];
		int count = 0;
		String data = "";
		int dataLength = data.length();
		// Length of the first chunk and the salt for the first block; the second block switches to
		// 23 and 38 below.
		int chunkLength = 20;
		int index = -1;
		int salt = 19;
		boolean secondBlock = false;
		// If the first block is empty, every slot is filled directly and nothing is decoded.
		if (data.isEmpty()) Arrays.fill(decoded, ""); else while (true) {
			index++;
			// index starts at -1 so the increment lands on the chunk's first char. For later
			// chunks it steps past the length char: a 20-char first chunk spans 0 to 19, char 20
			// gives the next length, and that chunk starts at 21.
			final char[] chars = data.substring(index,index + chunkLength).toCharArray();
			int position = 0;
			do {
				final int mask;
				switch (position % 7) {
					case 0:
						mask = 103;
						break;
					case 1:
						mask = 68;
						break;
					case 2:
						mask = 52;
						break;
					case 3:
						mask = 54;
						break;
					case 4:
						mask = 71;
						break;
					case 5:
						mask = 38;
						break;
					default:
						mask = 119;
						break;
				}
				// Each char is XORed with the salt XORed with a mask chosen by position mod 7, so
				// position 8 uses the mask from case 1.
				chars[position] = (char) (chars[position] ^ (salt ^ mask));
				position++;
			} while (position < chars.length);
			// Strings are interned and stored in order; count grows by one per chunk across both
			// blocks.
			decoded[count++] = new String(chars).intern();
			if ((index += chunkLength) < dataLength) {
				chunkLength = data.charAt(index);
				continue;
			}
			// The loop stops after the second block; after the first, the state is reset for the
			// second block with its own length and salt.
			if (secondBlock) break;
			data = "";
			dataLength = data.length();
			chunkLength = 23;
			index = -1;
			salt = 38;
			secondBlock = true;
		}
		strings17 = decoded;
	}
}
