/*
 * Template for a three-step run: parse the arguments into an AppContext, transform it into a
 * PipelineResult, then emit that result.
 */
package unnamed;

public abstract class Pipeline {
   protected static final void runPipeline(Pipeline pipeline, String[] args) {
      // The steps must run in this order, because each one uses the output of the step before it.
      AppContext context = pipeline.parse(args);
      PipelineResult graph = pipeline.transform(context, args);
      pipeline.emit(graph);
   }

   protected abstract AppContext parse(String[] args);

   protected abstract PipelineResult transform(AppContext context, String[] args);

   protected abstract void emit(PipelineResult result);
}
