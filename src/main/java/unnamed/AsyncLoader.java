/*
 * Future that filters the owner's source tree on a background thread and completes with a
 * NodeContext wrapping the result; construction starts the work at once.
 */
package unnamed;

import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;

class AsyncLoader extends CompletableFuture<NodeContext>
implements Consumer<SceneNode>
{
	public final boolean flag;
	public final DraggableTreeTable tree;
	public final int sequence;

	LoadMode pending;
	final ItemTreeModel owner;

	AsyncLoader(
			final ItemTreeModel owner,
			final SceneNode nameIn,
			final Filter3 filter,
			final LoadMode accept,
			final DraggableTreeTable tree,
			final boolean flag,
			final boolean refresh)
	{
		this.owner=owner;
		// Takes the owner's incremented generation value as this loader's sequence number.
		this.sequence=owner.generation.incrementAndGet();
		this.tree=tree;
		this.pending=accept;
		this.flag=refresh;

		CompletableFuture.supplyAsync(()->
		{
			return owner.filterTree(owner.sourceData,filter,tree.getTreeSelectionModel(),flag);
		})
		.thenAccept(this);
	}

	@Override
	public void accept(SceneNode node)
	{
		// A null filter result is replaced by an empty SceneNode, so the future never completes
		// around null content.
		if(node==null)
		{
			node=new SceneNode();
		}
		this.complete(new NodeContext(this.owner,this,node));
	}
}
