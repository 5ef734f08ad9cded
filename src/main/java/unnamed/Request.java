/*
 * Package-private holder of one request: a fixed InfoList plus mutable owner, handler and
 * priority, with done starting false.
 */
package unnamed;

class Request
    {
    final InfoList list;
    Job owner;
    CampaignItem handler;
    Integer priority;
    boolean done;

    public Request(InfoList list, Job owner, CampaignItem handler, Integer priority)
        {
        this.list = list;
        this.owner = owner;
        this.handler = handler;
        this.priority = priority;
        this.done = false;
        }
    }
