/*
 * Queues pending messages by priority and, inside each priority, by the domain of the message's
 * host context, and hands them out highest priority first with a round robin over domains.
 * addMessage files each message under its priority and domain key, creating the map and list as
 * needed. getMessage walks priorities in the order of HeavyTaskPriority.getTaskPrioritiesDesc()
 * and pulls from a round table of domain keys, rebuilding it from the current keys when it runs
 * dry. That round table is a single field shared by all priorities.
 */
package com.drarotro.easycapture.core.actors.heavytask.queue;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.drarotro.easycapture.context.HostContext;
import com.drarotro.easycapture.core.actors.heavytask.HeavyTaskPriority;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import play.libs.Json;

public class HeavyTaskPriortyQueue<T extends IPriorityMessage>
    implements IHeavyTaskQueue<T>  {

    private final HashMap<HeavyTaskPriority, HashMap<String,List<T>>> queues = 
            new HashMap<>(); 

    /**
     * Starts as an immutable empty list, which tryGetMessageByRoundTable never removes from
     * because it checks isEmpty first; getMessage replaces it with a mutable copy of a priority's
     * keys.
     */
    private List<String> roundTable = Collections.emptyList();

    @Override
    public void addMessage(T message) {

        HeavyTaskPriority priority = message.getPriority();
        HashMap<String,List<T>> priorityList;
        if(!this.queues.containsKey(priority)){
            priorityList = new HashMap<>();
            this.queues.put(priority, priorityList);
        }
        else{
            priorityList = queues.get(priority);
        }

        HostContext hostContext = message.getHostContext();
        // Messages without a host context or domain are grouped under "noContext".
        String hostContextKey = (hostContext != null && hostContext.getDomain() != null) ? 
                                    hostContext.getDomain() : "noContext";

        if(priorityList.containsKey(hostContextKey) && priorityList.get(hostContextKey) != null){
            priorityList.get(hostContextKey).add(message);
        }
        else{
            List<T> nList = new ArrayList<>();
            nList.add(message);
            priorityList.put(hostContextKey, nList);
        }
    }

    @Override
    public T getMessage() {
        for(HeavyTaskPriority priority : HeavyTaskPriority.getTaskPrioritiesDesc()){
            HashMap<String, List<T>> priorityList = queues.getOrDefault(priority, null);
            if(priorityList != null && !priorityList.isEmpty()){
                
                // Keys left from the previous round are tried first, so each domain is served once
                // per round. Example: domains A with 2 messages and B with 1, rebuilt in order
                // A,B: calls return A, B, then a rebuild gives A again; the next call finds B's
                // list empty and drops it, rebuilds, drops A's empty list too and moves on to the
                // next priority.
                T resultMessage = tryGetMessageByRoundTable(priorityList);

                if(resultMessage == null){ // re creation de la roundtable si vide
                    roundTable = new ArrayList<>(priorityList.keySet());
                    resultMessage = tryGetMessageByRoundTable(priorityList);
                }

                if(resultMessage != null){
                    return resultMessage;
                }
            }
        }
        return null;
    }

    private T tryGetMessageByRoundTable(HashMap<String, List<T>> priorityList){
            // Keys are consumed whether or not they yield a message; a key missing from this
            // priority's map, such as one left from another priority, is simply dropped.
            while(!roundTable.isEmpty()){
                String rt = roundTable.remove(0);
                if(priorityList.containsKey(rt)){
                    List<T> contextList = priorityList.get(rt);
                    if(contextList != null && !contextList.isEmpty()){
                        return contextList.remove(0);
                    }
                    else{
                        // Pruning empty domain lists lets a fully drained priority map become
                        // empty, so getMessage skips it.
                        priorityList.remove(rt);
                    }
                }
            }
            return null;
    }

    @Override
    public JsonNode getListStatus() {

        ArrayNode j = Json.newArray();
        this.queues.forEach((priority,q) ->{

            ArrayNode queues = Json.newArray();
            q.forEach((context,list) -> {
                ObjectNode contextNode = Json.newObject();
                contextNode.put("contextKey", context);
                contextNode.put("nbMessage", list.size());
                queues.add(contextNode);
            });

            ObjectNode qNode = Json.newObject();
            qNode.put("priority", priority.name());
            qNode.set("queues", queues);

            j.add(qNode);

        });
        return j;
    }
}
