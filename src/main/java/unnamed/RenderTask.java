/*
 * Runs an effect over a document as a background progress task. doInBackground sets up the
 * listener panel, hands the document and its scale and offsets to EffectUtils.applyEffect with
 * this task for progress, then publishes 100 and hides the panel's components.
 */
package unnamed;

import lombok.SneakyThrows;

/* A task that runs EffectUtils.applyEffect on a document while showing progress. */
	class RenderTask extends ProgressTask
	{
		/* *** CONSTRUCTORS *** */
		RenderTask(ProgressPanel panel, Document2 document, float scale, double x, double y)
		{
			super(panel);
			this.document = document;this.scale = scale;
			this.offsetX = x; this.offsetY = y;
		}
		
		/* *** DEFAULT METHODS **** */
		@SneakyThrows
		@Override public Integer doInBackground()
		{
			super.doInBackground();
			publish(0);
			if (listener != null)//can't do anything with null listener
			{
				listener.setState(true, true, true, Messages.format(label3), 0);
				listener.setButtonAction(new ToggleAction22(this, ""));
			}
			
			// Any exception is printed and swallowed, so the final progress update and the panel
			// hiding below still run.
			try
			{
				EffectUtils.applyEffect(document, scale, offsetX, offsetY, this, 100.0F, true);
			}
			catch (Exception fault) { fault.printStackTrace(); }
			
			//always runs at the end
			getStorage().setProgress((float) Math.min(100, 100));
			publish(Math.min(100, 100));
			if (listener != null) listener.setComponentsVisible(false);
			return null;
		}
		
		/* ***INSTANCE VARIABLES*** */
		private final Document2 document;
		private final float    	scale;
		private final double  	offsetX,	    offsetY;
		private static final String label3;
		
		static
		{
			char[] chars = "".toCharArray();
			int index = 0;
			// Without this guard, an empty array would make the do-while read index 0 and throw.
			if (chars.length > 0) do
			{
				int key;
				switch (index % 7)
				{
					case 0: key = 2; break;
					case 1: key = 30; break;
					case 2: key = 46; break;
					case 3: key = 41; break;
					case 4: key = 28; break;
					case 5: key = 94; break;
					default: key = 70; break;
				}
				// Each char is XORed with 12 combined with a key that cycles through seven values
				// by index.
				chars[index] = (char) (chars[index] ^ (12 ^ key));
				index++;
			}
			while (index < chars.length);
			label3 = new String(chars).intern();
		}
	}
