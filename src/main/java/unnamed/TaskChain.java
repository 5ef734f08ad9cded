/*
 * Runs ProgressTask objects in ordered groups, one group per name, and starts a set number of
 * tasks from each group before moving to the next. The constructors pass task, name and count
 * lists to setup, which files each task into a PropertyStore group keyed by the task's description
 * and adds the chain as that task's listener. run or runFrom starts tasks of the group at the
 * current index, and the callbacks onDone, onFail and onOpen call runTask, which starts more tasks
 * of that group or moves on to the next one. Each step is reported to ErrorListener objects
 * through fireEvent, and the static describe turns such an event back into text. A static debug
 * flag, shared by all instances, switches several loops and branches.
 */
package unnamed;

import java.util.Arrays;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import javax.swing.event.EventListenerList;

/**
 * As a ContextSource the chain is added as a listener on each task in setup; onDone, onFail and
 * onOpen then continue the run through runTask.
 */
public class TaskChain implements ContextSource
{
   /**
    * Event types: runFrom calls fireEvent with 1 and runTask calls it with 2, and describe formats
    * only these two.
    */
   public static final int TYPE_ONE = 1;
   public static final int TYPE_TWO = 2;
   public static final int TYPE_THREE = 3;
   public static final int TYPE_FOUR = 4;
   public static final int TYPE_FIVE = 5;
   public static final int TYPE_SIX = 6;
   public static final int TYPE_SEVEN = 7;
   public static final int TYPE_EIGHT = 8;
   public static final int TYPE_NINE = 9;
   /**
    * describe uses modes 1 to 4 for type 1 and codes 1 to 9 for type 2.
    */
   public static final int MODE_ONE = 1;
   public static final int MODE_TWO = 2;
   public static final int MODE_THREE = 3;
   public static final int MODE_FOUR = 4;
   public static final int LEVEL_ONE = 1;
   public static final int LEVEL_TWO = 2;
   /**
    * Set in the static initializer to entry 20 of the string table.
    */
   private static final String tag;
   /**
    * All tasks in the order given; setup replaces it with a copy, and onDone uses its size to step
    * progress.
    */
   private List<ProgressTask> tasks = new ArrayList<>();

   private static final int DEFAULT_DEPTH = 1;

   /**
    * Adds the listener only if that same instance is not already registered; the check compares
    * references, so an equal but distinct listener is still added.
    */
   public void addListener(ErrorListener listener)
   {
      ErrorListener[] current = this.listeners.getListeners(ErrorListener.class);
      boolean release = isRelease();
      int position = 0;

      // in release mode the first bounds check of a loop is skipped
      boolean skipCheck = release;
      while(skipCheck || position < current.length)
      {
         skipCheck = false;
         if(current[position] == listener)
         {
            return;
         }

         ++position;
      }

      this.listeners.add(ErrorListener.class, listener);
   }

   public void removeListener(ErrorListener listener)
   {
      this.listeners.remove(ErrorListener.class, listener);
   }

   /**
    * Takes a snapshot array first: EventListenerList.getListeners returns a new array, so removing
    * entries inside the loop does not disturb the iteration.
    */
   public void removeAllListeners()
   {
      boolean release = isRelease();
      if(this.listeners != null)
      {
         ErrorListener[] current = this.listeners.getListeners(ErrorListener.class);
         int position = 0;
         boolean skipCheck = release;
         while(skipCheck || position < current.length)
         {
            skipCheck = false;
            this.listeners.remove(ErrorListener.class, current[position]);
            ++position;
         }
      }

   }

   public ErrorListener[] getListeners()
   {
      return this.listeners.getListeners(ErrorListener.class);
   }

   /**
    * Returns the live list, not a copy, so changes made through it are seen by onDone, which
    * checks membership and size against it.
    */
   public List<ProgressTask> getTasks()
   {
      return this.tasks;
   }

   /**
    * Looks up the group for a name and returns the list stored under entry 8 of the string table,
    * or null when no group exists under that name.
    */
   public List<ProgressTask> findTasks(String name)
   {
      PropertyStore group = (PropertyStore)this.store.getValue(name);
      return group == null?null:(ArrayList)group.getValue(strings[8]);
   }

   /**
    * Position in names of the group being run; runFrom sets it, and runTask and fireEvent read it.
    */
   private int index = 0;
   /**
    * Maps each name to a PropertyStore group that holds that group's task list and its started
    * flags.
    */
   private PropertyStore store;

   /**
    * Gives every name the same count; with no names, a single count is kept for the one default
    * group that setup creates.
    */
   public TaskChain(List<ProgressTask> taskList, List<String> nameList, int count)
   {
      boolean release = isRelease();
      this.store = new PropertyStore();
      List<Integer> countList = new ArrayList<>();
      if(nameList == null || nameList.size() == 0)
      {
         // Example: a null nameList and count 3 give countList [3], which setup pairs with its
         // default name.
         countList.add(Integer.valueOf(count));
         if(!release)
         {
            this.setup(taskList, nameList, countList);
            return;
         }

         // Reached only in release mode; Settings4.applyAll receives an array of four null entries
         // before the per-name loop runs.
         Settings4.applyAll(new Settings4[4]);
      }

      boolean skipCheck = release;
      for(int position = 0; skipCheck || position < nameList.size(); ++position)
      {
         skipCheck = false;
         // Example: two names with count 2 yield countList [2, 2].
         countList.add(Integer.valueOf(count));
      }

      this.setup(taskList, nameList, countList);
   }

   /**
    * Uses the given counts as they are, so countList should line up with nameList by position.
    */
   public TaskChain(List<ProgressTask> taskList, List<String> nameList, List<Integer> countList)
   {
      boolean debug = isDebug();
      this.store = new PropertyStore();
      this.setup(taskList, nameList, countList);
      // Flips the static debug flag when no current Settings4 exists; this changes the mode for
      // every TaskChain, not just this one.
      if(Settings4.getCurrent() == null)
      {
         setDebug(!debug);
      }

   }

   /**
    * names and counts are parallel lists: counts.get(i) is how many tasks runFrom and runTask aim
    * to keep going for the group named names.get(i).
    */
   private List<String> names = new ArrayList<>();
   private List<Integer> counts = new ArrayList<>();

   /**
    * Builds the groups from scratch and replaces tasks, names, counts and store, so each call
    * discards the earlier state.
    */
   private void setup(List<ProgressTask> taskList, List<String> nameList, List<Integer> countList)
   {
      this.tasks = new ArrayList<>();
      boolean release = isRelease();
      // ArrayList.addAll copies the element references and throws NullPointerException for a null
      // taskList.
      this.tasks.addAll(taskList);
      this.names = new ArrayList<>();
      this.counts = new ArrayList<>();
      if(nameList != null)
      {
         this.names.addAll(nameList);
         // counts is filled from countList only when nameList is present, which keeps the two
         // lists the same length when the caller passes matching lists.
         this.counts.addAll(countList);
      }

      // Without names, a single group named by entry 2 of the string table is made; its count is
      // the first given count, or 1.
      if(this.names.size() == 0)
      {
         this.names.add(strings[2]);
         if(countList != null && countList.size() != 0)
         {
            this.counts.add(countList.get(0));
         }
         else
         {
            this.counts.add(Integer.valueOf(1));
            if(release)
            {
               this.counts.add(countList.get(0));
            }
         }
      }

      this.store = new PropertyStore();
      Iterator nameIterator = this.names.iterator();
      boolean skipCheck = release;
      while(skipCheck || nameIterator.hasNext())
      {
         skipCheck = false;
         String name = (String)nameIterator.next();
         PropertyStore group = new PropertyStore();
         this.store.put(name, group);
      }

      Iterator taskIterator = this.tasks.iterator();
      skipCheck = release;
      while(skipCheck || taskIterator.hasNext())
      {
         skipCheck = false;
         ProgressTask task = (ProgressTask)taskIterator.next();
         // Tasks are grouped by description, and a task with no description goes into the first
         // name's group, so each description must match a name for the lookup below to find a
         // group.
         String name = task.getDescription();
         if(task.getDescription() == null)
         {
            name = this.names.get(0);
         }

         PropertyStore group = (PropertyStore)this.store.getValue(name);
         List groupTasks = (ArrayList)group.getValue(strings[8]);
         // The task list is created only when a task arrives, so a name with no tasks keeps no
         // list and runFrom treats that group as empty.
         if(groupTasks == null)
         {
            groupTasks = new ArrayList();
            group.put(strings[8], groupTasks);
         }

         groupTasks.add(task);
         // Adds the chain as the task's listener; onDone and onFail remove it again.
         task.addListener(this);
      }

      // A second pass over names, run after all tasks are placed, so each flag list matches its
      // group's final task count.
      nameIterator = this.names.iterator();
      skipCheck = release;
      while(skipCheck || nameIterator.hasNext())
      {
         skipCheck = false;
         String name = (String)nameIterator.next();
         PropertyStore group = (PropertyStore)this.store.getValue(name);
         List groupTasks = (ArrayList)group.getValue(strings[8]);
         if(groupTasks != null)
         {
            // one "started" flag per task of the group
            ArrayList flags = new ArrayList();
            Iterator groupIterator = groupTasks.iterator();
            boolean skipGroupCheck = release;
            while(skipGroupCheck || groupIterator.hasNext())
            {
               skipGroupCheck = false;
               groupIterator.next();
               flags.add(Boolean.valueOf(false));
            }

            group.putAttribute(strings[32], flags); // kept apart from the task list while the hidden keys are all empty
         }
      }

   }

   /**
    * Empties and nulls each collection, then drops every listener; after this the chain holds no
    * tasks, names, counts or store.
    */
   public void dispose()
   {
      if(this.tasks != null)
      {
         this.tasks.clear();
         this.tasks = null;
      }

      if(this.names != null)
      {
         this.names.clear();
         this.names = null;
      }

      if(this.counts != null)
      {
         this.counts.clear();
         this.counts = null;
      }

      if(this.store != null)
      {
         this.store.clear();
         this.store = null;
      }

      this.removeAllListeners();
   }

   /**
    * Returns null when names is empty; otherwise List.get throws IndexOutOfBoundsException for a
    * position outside 0 to size - 1.
    */
   public String getName(int position)
   {
      String name = null;
      if(!CollectionUtil.isEmpty((Collection)this.names))
      {
         name = this.names.get(position);
      }

      return name;
   }

   public List<String> getNames()
   {
      return this.names;
   }

   public int run()
   {
      return this.runFrom(0);
   }

   /**
    * Returns 2 when start is at or past the end of names, and 1 after starting tasks. A group that
    * is missing, or has no list under entry 0 of the string table, reports event 1/1 and is
    * skipped by recursing to start + 1.
    */
   public int runFrom(int start)
   {
      boolean debug = isDebug();
      if(CollectionUtil.isEmpty((Collection)this.names) && start > 0 || start >= this.names.size())
      {
         return 2;
      }

      this.index = start;
      String name = this.getName(this.index);
      PropertyStore group = (PropertyStore)this.store.getValue(name);
      if(group == null)
      {
         this.fireEvent(1, 1);
         return this.runFrom(start + 1);
      }

      List groupTasks = (ArrayList)group.getValue(strings[0]);
      int size = 0;
      if(groupTasks != null)
      {
         size = groupTasks.size();
      }

      if(size == 0)
      {
         this.fireEvent(1, 1);
         return this.runFrom(start + 1);
      }

      // toStart is required minus the tasks that countCompleted finds in progress, and at least 1.
      // Example: count 3 with one task in progress gives toStart 2; with 3 or more in progress,
      // toStart stays 1.
      int running = this.countCompleted();
      int toStart = 1;
      int required = this.counts.get(this.index).intValue();
      if(running < required)
      {
         toStart = required - running;
      }

      // Flags are set by loop count, which matches the task's position because the loop stops at
      // the first done task instead of skipping it.
      List flags = (ArrayList)group.getAttribute(strings[10]);
      int started = 0;
      Iterator taskIterator = groupTasks.iterator();
      boolean skipCheck = !debug;
      while(skipCheck || taskIterator.hasNext())
      {
         skipCheck = false;
         ProgressTask task = (ProgressTask)taskIterator.next();
         if(started >= toStart || task.isDone())
         {
            break;
         }

         flags.set(started, Boolean.valueOf(true));
         task.execute();
         ++started;
      }

      // Reports 1/1 even when no task was started, for instance when the first task is already
      // done.
      this.fireEvent(1, 1);
      return 1;
   }

   /**
    * Continues a group after a task event. Each return code is also sent as event 2 with that
    * code: 5 when there is no name, 6 when the name has no group, 3 when the last group has no
    * tasks, 1 while the group is still working, and otherwise the code derived from moving to the
    * next group.
    */
   private int runTask(ProgressTask finishedTask)
   {
      boolean release = isRelease();
      String name = this.getName(this.index);
      if(name == null)
      {
         this.fireEvent(2, 5);
         return 5;
      }

      PropertyStore group = (PropertyStore)this.store.getValue(name);
      if(group == null)
      {
         this.fireEvent(2, 6);
         return 6;
      }

      List groupTasks = (ArrayList)group.getValue(strings[8]);
      // Only a real finished task produces event 2/4, which carries that task; onFail and onOpen
      // pass null and skip this step.
      if(finishedTask != null)
      {
         int finished = 0;
         Iterator taskIterator = groupTasks.iterator();
         boolean skipCheck = release;
         while(skipCheck || taskIterator.hasNext())
         {
            skipCheck = false;
            ProgressTask task = (ProgressTask)taskIterator.next();
            if(task.isDone() || task.isCancelled())
            {
               ++finished;
            }
         }

         this.fireEvent(2, 4, finishedTask);
      }

      boolean advance = false;
      boolean checkCounts = true;
      // An empty group at the last index ends the chain with an error log. An earlier empty group
      // moves on, and in debug mode it does so without looking at counts.
      if(groupTasks == null || groupTasks.size() == 0)
      {
         if(this.index == this.names.size() - 1)
         {
            Log.LOG.error(strings[29]);
            this.fireEvent(2, 3);
            return 3;
         }

         advance = true;
         checkCounts = release;
      }

      if(checkCounts)
      {
         // Top-up step: new tasks are considered only when fewer tasks are in progress than the
         // group's count.
         int running = this.countCompleted();
         int required = this.counts.get(this.index).intValue();
         if(running < required)
         {
            List flags = (ArrayList)group.getAttribute(strings[32]);
            // waiting counts the group tasks whose started flag is still false.
            int waiting = 0;
            Iterator flagIterator = flags.iterator();
            boolean skipCheck = release;
            while(skipCheck || flagIterator.hasNext())
            {
               skipCheck = false;
               if(!((Boolean)flagIterator.next()).booleanValue())
               {
                  ++waiting;
               }
            }

            boolean start = true;
            if(waiting == 0)
            {
               // every task was started: go on once none is still running
               advance = true;
               Iterator taskIterator = groupTasks.iterator();
               skipCheck = release;
               while(skipCheck || taskIterator.hasNext())
               {
                  skipCheck = false;
                  ProgressTask task = (ProgressTask)taskIterator.next();
                  if(!task.isDone() && !task.isCancelled())
                  {
                     advance = false;
                  }
               }

               // In debug mode nothing more is started once every flag is set; release mode still
               // runs the start loop.
               start = release;
            }

            if(start)
            {
               // Starts tasks not yet reported background-done, in list order, until remaining
               // have been started. Example: count 2 with none in progress starts the first two
               // such tasks and sets their flags at their list positions.
               int remaining = required - running;
               int position = 0;
               int started = 0;
               Iterator taskIterator = groupTasks.iterator();
               skipCheck = release;
               while(skipCheck || taskIterator.hasNext())
               {
                  skipCheck = false;
                  ProgressTask task = (ProgressTask)taskIterator.next();
                  if(!task.isBackgroundDone())
                  {
                     task.execute();
                     flags.set(position, Boolean.valueOf(true));
                     if(++started == remaining)
                     {
                        break;
                     }
                  }

                  ++position;
               }
            }
         }
      }

      // Moving on maps the runFrom result: 2, no group left, becomes 3 in debug mode and 9 in
      // release; 3 becomes 8 or 9; 4 becomes 9; any other result, such as 1 for a started group,
      // gives 2.
      if(advance)
      {
         this.names.size();
         int result = 2;
         switch(this.runFrom(this.index + 1))
         {
         case 2:
            result = release ? 9 : 3;
            break;
         case 3:
            result = release ? 9 : 8;
            break;
         case 4:
            result = 9;
            break;
         default:
            break;
         }

         this.fireEvent(2, result);
         return result;
      }

      this.fireEvent(2, 1);
      return 1;
   }

   /**
    * Counts the tasks across every group that report isBackgroundDone but are neither done nor
    * cancelled. Example: three such tasks, one done and one cancelled, give 3 - 1 - 1 = 1. In
    * debug mode a done task is not also checked for cancellation, so it is subtracted once; in
    * release mode a task that is both done and cancelled is subtracted twice.
    */
   public int countCompleted()
   {
      boolean release = isRelease();
      int active = 0;
      int done = 0;
      int cancelled = 0;
      Iterator nameIterator = this.names.iterator();
      boolean skipCheck = release;
      while(skipCheck || nameIterator.hasNext())
      {
         skipCheck = false;
         String name = (String)nameIterator.next();
         // A name without a group in store makes the cast yield null, and the getValue call then
         // throws NullPointerException.
         List groupTasks = (ArrayList)((PropertyStore)this.store.getValue(name)).getValue(strings[8]);
         if(groupTasks != null)
         {
            Iterator taskIterator = groupTasks.iterator();
            boolean skipTaskCheck = release;
            while(skipTaskCheck || taskIterator.hasNext())
            {
               skipTaskCheck = false;
               ProgressTask task = (ProgressTask)taskIterator.next();
               if(task.isBackgroundDone())
               {
                  ++active;
                  if(task.isDone())
                  {
                     ++done;
                     if(!release)
                     {
                        continue;
                     }
                  }

                  if(task.isCancelled())
                  {
                     ++cancelled;
                  }
               }
            }
         }
      }

      return active - done - cancelled;
   }

   /**
    * Builds one event only when at least one listener exists, and hands that same instance to each
    * listener. The data records this chain, the type, the code, the chain's current index and
    * progress fields, and the task when one is given.
    */
   public void fireEvent(int type, int code, ProgressTask task, int position, double amount)
   {
      VersionInfo2 event = null;
      ErrorListener[] current;
      int count = (current = this.getListeners()).length;

      for(int i = 0; i < count; ++i)
      {
         ErrorListener listener = current[i];
         if(event == null)
         {
            PropertyStore data = new PropertyStore();
            data.put(strings[19], this);
            data.put(strings[33], Integer.valueOf(type));
            data.put(strings[14], Integer.valueOf(code));
            data.put(strings[18], Integer.valueOf(this.index));
            data.put(strings[11], Double.valueOf(this.progress));
            if(task != null)
            {
               data.put(strings[1], task);
            }

            event = new VersionInfo2(data);
         }

         listener.describe(event);
      }

   }

   /**
    * Shorthand for an event that carries no task.
    */
   public void fireEvent(int type, int code)
   {
      this.fireEvent(type, code, (ProgressTask)null, this.index, this.progress);
   }

   public void fireEvent(int type, int code, ProgressTask task)
   {
      this.fireEvent(type, code, task, this.index, this.progress);
   }

   /**
    * Enter, exit, update and close notifications need no action from the chain.
    */
   @Override
   public void onEnter(DragEvent date)
   {
   }

   @Override
   public void onExit(DragEvent e)
   {
   }

   @Override
   public void onUpdate(DragEvent e)
   {
   }

   /**
    * Each completion adds 1/n to progress, where n is the number of tasks, so four tasks step it
    * by 0.25. A task not in the task list is logged, and handling ends there; otherwise runTask
    * continues the group.
    */
   @Override
   public void onDone(DragEvent e)
   {
      ProgressTask task = null;
      if(!CollectionUtil.isEmpty((Collection)this.tasks))
      {
         PropertyStore attrs = e.getAttributes();
         task = (ProgressTask)attrs.getValue(strings[12]);
         this.progress += 1.0D / (double)this.tasks.size();
         if(task != null)
         {
            task.removeListener(this);
            if(this.tasks.indexOf(task) == -1)
            {
               Log.LOG.error(strings[31] + task.getLabel() + strings[13]);
               return;
            }
         }
      }

      // Also reached with a null task when the task list is empty or the event carries no task;
      // runTask then skips event 4.
      this.runTask(task);
   }

   /**
    * A failure detaches the chain from the task and continues with a null task, so no event 4 is
    * sent and progress does not change.
    */
   @Override
   public void onFail(DragEvent anEvent)
   {
      if(!CollectionUtil.isEmpty((Collection)this.tasks))
      {
         ProgressTask task = (ProgressTask)anEvent.getAttributes().getValue(strings[1]);
         if(task != null)
         {
            task.removeListener(this);
         }
      }

      this.runTask((ProgressTask)null);
   }

   @Override
   public void onClose(DragEvent e)
   {
   }

   /**
    * Handled like a failure without a task: runTask checks the current group again.
    */
   @Override
   public void onOpen(DragEvent event)
   {
      this.runTask((ProgressTask)null);
   }

   /**
    * Turns event data into text. For type 1 the text starts with the chain's name at the event
    * index, or a fixed fallback if that lookup throws, followed by a mode suffix; in debug mode
    * one suffix is added and the text returned. In release mode the cases fall through and add
    * every later suffix, and type 1 then runs into type 2, which restarts the text. Type 2 adds a
    * suffix per code, and code 2 returns with the group name. A null event or null data gives an
    * empty string.
    */
   public static String describe(VersionInfo2 v)
   {
      boolean debug = isDebug();
      String output = "";
      if (v != null)
      {
         PropertyStore data = v.getSource();
         if(data != null)
         {
            TaskChain chain = (TaskChain)data.getValue(strings[34]);
            int type = ((Integer)data.getValue(strings[16])).intValue();
            int mode = ((Integer)data.getValue(strings[4])).intValue();
            int index = ((Integer)data.getValue(strings[24])).intValue();
            switch(type)
            {
            case 1:
               try
               {
                  String name = chain.getName(index);
                  output = strings[25] + name + strings[37];
               }
               catch (Exception e)
               {
                  output = strings[35];
               }

               switch(mode)
               {
               case 1:
                  output += strings[30];
                  if(debug)
                  {
                     return output;
                  }
               case 2:
                  output += strings[21];
                  if(debug)
                  {
                     return output;
                  }
               case 3:
                  output += strings[36];
                  if(debug)
                  {
                     return output;
                  }
               case 4:
                  output += strings[15];
                  break;
               default:
                  break;
               }

               if(debug)
               {
                  return output;
               }
               // in release mode a type 1 event goes on as type 2
            case 2:
               output = strings[27];
               switch(mode)
               {
               case 1:
                  output += strings[9];
                  if(debug)
                  {
                     return output;
                  }
               case 2:
                  try
                  {
                     String name = chain.getName(index);
                     return output + strings[17] + name;
                  }
                  catch (Exception e)
                  {
                     output += strings[5];
                     if(debug)
                     {
                        return output;
                     }
                  }
               case 3:
                  output += strings[22];
                  if(debug)
                  {
                     return output;
                  }
               case 4:
                  output += strings[23];
                  if(debug)
                  {
                     return output;
                  }
               case 5:
                  output += strings[6];
                  if(debug)
                  {
                     return output;
                  }
               case 6:
                  output += strings[28];
                  if(debug)
                  {
                     return output;
                  }
               case 7:
                  output += strings[7];
                  if(debug)
                  {
                     return output;
                  }
               case 8:
                  output += strings[3];
                  if(debug)
                  {
                     return output;
                  }
               case 9:
                  output += strings[26];
                  return output;
               default:
                  return output;
               }
            default:
               return output;
            }
         }
      }

      return output;
   }

   /**
    * Sets the static flag shared by all instances; isRelease returns its negation.
    */
   public static void setDebug(boolean canDebug)
   {
      debug = canDebug;
   }

   public static boolean isDebug()
   {
      return debug;
   }

   public static boolean isRelease()
   {
      return !isDebug();
   }

   /**
    * EventListenerList stores each listener with its class, so add and remove here both use
    * ErrorListener.class.
    */
   private final EventListenerList listeners = new EventListenerList();
   /**
    * Fraction of tasks finished, raised by onDone and reported in every event.
    */
   private double progress = 0.0D;
   private static boolean debug;
   private static final String[] strings;

   /**
    * Turns debug mode on and fills the 38-entry string table; when the source data is empty, every
    * entry is the empty string and tag takes entry 20.
    */
   static
   {
      String[] decoded = new String[38];
      int count = 0;
      String data = "";
      int length = "".length();
      setDebug(true);
      int chunk = 5;
      int position = -1;
      int key = 8;
      boolean lastBlock = false;

      if (data.isEmpty()) { Arrays.fill(decoded, ""); strings = decoded; tag = strings[20]; } else while(true)
      {
         // Otherwise the data is read segment by segment: each segment's length comes from the
         // character after the previous segment, and each character is XORed with key XOR a mask
         // chosen by its index modulo 7.
         ++position;
         char[] chars = data.substring(position, position + chunk).toCharArray();
         int index = 0;
         // a single character is decoded without a bounds check
         do
         {
            int mask;
            switch(index % 7)
            {
            case 0:
               mask = 27;
               break;
            case 1:
               mask = 28;
               break;
            case 2:
               mask = 95;
               break;
            case 3:
               mask = 2;
               break;
            case 4:
               mask = 85;
               break;
            case 5:
               mask = 20;
               break;
            default:
               mask = 125;
               break;
            }

            chars[index] = (char)(chars[index] ^ (key ^ mask));
            ++index;
         }
         while(index < chars.length);

         decoded[count++] = new String(chars).intern();
         if((position += chunk) < length)
         {
            chunk = data.charAt(position);
            continue;
         }

         // After the first source is used up, one more pass runs with its own data, a starting
         // length of 21 and its own key; the table is stored when that second pass ends.
         if(lastBlock)
         {
            strings = decoded;
            tag = strings[20];
            break;
         }

         data = "";
         length = "".length();
         chunk = 21;
         position = -1;
         key = 71;
         lastBlock = true;
      }
   }
}
