package unnamed;

import java.util.Arrays;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Random;

import javax.swing.JOptionPane;

import lombok.SneakyThrows;

/* A task that writes the document's items to a point file and can pass that file on to the layer exporter. */
	class FileExportTask2 extends ProgressTask
	{
		/* *** CONSTRUCTORS *** */
		FileExportTask2(Flags owner, ProgressPanel listener, String title, Item3 document, Messages errorMessage,
						double offsetX, double offsetY, boolean useRandom)
		{
			super(listener);
			this.owner = owner;
			this.document = document; this.offsetX = offsetX; this.useRandom = useRandom;
			this.offsetY  = offsetY;
			this.title	  = errorMessage;
			this.outputName = title;
		}
		/* *** DEFAULT METHODS *** */
		@SneakyThrows
		@Override public Integer doInBackground()
		{
			super.doInBackground();
			publish(0);
			if (listener != null)//can't do anything with null listener
			{
				listener.setState(true, true, true, Messages.format(outputName), 0);
				listener.setButtonAction(new ExportAction(this, ""));
			}
			
			export: try
			{
				Path workingDirectory = Paths.get(document.getDocument().getRoot());
				ReadContext pointsFormat = ReadContext.XYZ;
				String documentName;
				if (!CollectionUtil.isNullOrEmpty(document.getName())) documentName = document.getName();
				else documentName = messages[0];
				
				Path inputPath = workingDirectory.resolve(documentName + pointsFormat.getExtensionProvider().getDottedExtension());
				int layerCount = document.getCount();
				if (layerCount == 0) //no export if no layers
				{
					JOptionPane.showMessageDialog(AppContext.getInstance().getParentFrame(),
												  title.toString(), messages[6], JOptionPane.INFORMATION_MESSAGE);
					break export;
				}
				double divisor = 100 / layerCount;
				PointSink pointSink = new PointSink(inputPath, pointsFormat, offsetX, offsetY, useRandom, new Random());
				BooleanProperty isStopped = new BooleanProperty(false);
				
				document.forEachItem((Item2 item) -> {
					if (isStopRequested()) { setInterruptible(true); isStopped.setValue(true); return; }
					else item.populate(pointSink, listener, divisor);
				});
				
				pointSink.finish();
				if (isStopped.getValue())
				{
					JOptionPane.showMessageDialog(AppContext.getInstance().getParentFrame(),
												  messages[7], title.toString(), JOptionPane.INFORMATION_MESSAGE);
					FileUtil.delete(inputPath);//delete the file on abort
					break export;
				}
				
				//ask for confirmation before running the exporter on the written file
				String completionMessage = messages[1] + inputPath.toString() + messages[3];
				if (JOptionPane.showConfirmDialog(AppContext.getInstance().getParentFrame(),
												  completionMessage, title.toString(), JOptionPane.YES_NO_OPTION)
					!= JOptionPane.YES_OPTION)
					break export;
				
				
				getStorage().setProgressValue(Math.min(0, 100));
				Path exportPath = workingDirectory.resolve(messages[5]).resolve(documentName);
				boolean success = LayerExporter.exportFromFile(workingDirectory.resolve(messages[2]),
															   inputPath, exportPath, this, 100);
				if (success)
					JOptionPane.showMessageDialog(AppContext.getInstance().getParentFrame(),
												  messages[4] + exportPath.toString(),
												  title.toString(), JOptionPane.INFORMATION_MESSAGE);
				else
					JOptionPane.showMessageDialog(AppContext.getInstance().getParentFrame(),
												  messages[8],
												  title.toString(), JOptionPane.INFORMATION_MESSAGE);
			}
			catch (Exception fault) { fault.printStackTrace(); }
			
			//always runs at the end, also after an early exit
			getStorage().setProgressValue(Math.min(100, 100));
			publish(Math.min(100, 100));
			if (listener != null) listener.setComponentsVisible(false);
			return null;
		}
		@Override public void afterDone()
		{
			
		}
		
		private final Item3 document;
		private final boolean useRandom;
		private final double  offsetX, offsetY;
		private final Messages title; private final String outputName;
		
		final Flags owner;
		private static final String[] messages;
		
		static
		{
			String[] decoded = new String[9];
			int count = 0;
			String packed = "";
			int packedLength = packed.length();
			char chunkLength = '\u0007';
			int position = -1;
			int seed = 31;
			boolean lastPart = false;
			if (packed.isEmpty()) Arrays.fill(decoded, ""); else while (true)
			{
				position++;
				char[] chars = packed.substring(position, position + chunkLength).toCharArray();
				int index = 0;
				do
				{
					int key;
					switch (index % 7)
					{
						case 0: key = 28; break;
						case 1: key = 7; break;
						case 2: key = 45; break;
						case 3: key = 81; break;
						case 4: key = 86; break;
						case 5: key = 69; break;
						default: key = 11; break;
					}
					chars[index] = (char) (chars[index] ^ (seed ^ key));
					index++;
				}
				while (index < chars.length);
				decoded[count++] = new String(chars).intern();
				
				position += chunkLength;
				if (position < packedLength)
				{
					chunkLength = packed.charAt(position);
					continue;
				}
				if (lastPart) break;
				
				//the second packed string uses another seed
				packed = "";
				packedLength = packed.length();
				chunkLength = '\u0012';
				position = -1;
				seed = 36;
				lastPart = true;
			}
			messages = decoded;
		}
	}
