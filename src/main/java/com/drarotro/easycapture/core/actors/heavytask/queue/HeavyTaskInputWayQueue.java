/*
 * Holds pending messages in two levels, first by priority and then by the path of the document's
 * input way, and hands them out highest priority first. addMessage routes each message to the
 * nested queue of its priority and creates that queue on first use. getMessage walks priorities in
 * the order given by HeavyTaskPriority.getTaskPrioritiesDesc() and takes from the first nested
 * queue that is not empty, which rotates over its paths so successive calls take from different
 * paths in turn. getListStatus reports message counts per priority and path as JSON.
 */
package com.drarotro.easycapture.core.actors.heavytask.queue;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.drarotro.easycapture.core.actors.heavytask.HeavyTaskPriority;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import play.libs.Json;

public class HeavyTaskInputWayQueue<T extends IDocumentMessage>
        implements IHeavyTaskQueue<T> {

    /**
     * One nested queue per priority; entries are created lazily and never removed, so a priority
     * can stay mapped to an empty nested queue, which getMessage skips through isEmpty.
     */
    private final HashMap<HeavyTaskPriority, HeavyTaskInputWayNestedQueue<T>> queues = new HashMap<>();

    @Override
    public void addMessage(T message) {
        // Unlike the nested addMessage, a null message is not ignored here: calling getPriority on
        // it throws NullPointerException.
        HeavyTaskPriority priority = message.getPriority();
        if (this.queues.containsKey(priority)) {
            HeavyTaskInputWayNestedQueue<T> list = this.queues.get(priority);
            list.addMessage(message);
        } else {
            HeavyTaskInputWayNestedQueue<T> value = new HeavyTaskInputWayNestedQueue<>();
            value.addMessage(message);
            this.queues.put(priority, value);
        }
    }

    @Override
    public T getMessage() {

        for (HeavyTaskPriority priority : HeavyTaskPriority.getTaskPrioritiesDesc()) {
            HeavyTaskInputWayNestedQueue<T> list = this.queues.getOrDefault(priority, null);
            if (list != null && !list.isEmpty()) {
                return list.getMessage();
            }
        }
        // Null means no priority holds any message.
        return null;
    }

    @Override
    public JsonNode getListStatus() {
        ArrayNode j = Json.newArray();
        this.queues.forEach((priority, nq) -> {

            ObjectNode qNode = Json.newObject();
            qNode.put("priority", priority.name());
            qNode.set("queues", nq.getListStatus());

            j.add(qNode);
        });
        return j;
    }

    /**
     * Garde une liste d'un type de message en rapport par le chemin de l'inputway
     */
    private static class HeavyTaskInputWayNestedQueue<T extends IDocumentMessage> {

        /**
         * Messages grouped by input-way path; messages without a document bean or input way share
         * the empty-string key. getMessage removes a key as soon as its list empties, so lists
         * kept in the map are normally non-empty.
         */
        private final HashMap<String, List<T>> queues = new HashMap<>();

        /**
         * Rotation cursor into the key snapshot taken by getMessage; it persists between calls so
         * the next call starts at the following path, and wraps to 0 when it runs past the end.
         */
        private int curs = 0;

        public HeavyTaskInputWayNestedQueue() {

        }

        public boolean isEmpty() {

            return this.queues.isEmpty()
                    || this.queues.values().stream().allMatch(List::isEmpty);
        }

        public void addMessage(T message) {
            if (message == null) {
                return;
            }

            String inputWayKey = "";
            if (message.getDocumentBean() != null
                    && message.getDocumentBean().getInputWay() != null) {
                inputWayKey = message.getDocumentBean().getInputWay().getPath();
            }

            if (this.queues.containsKey(inputWayKey)) {
                List<T> list = this.queues.get(inputWayKey);
                list.add(message);
            } else {
                ArrayList<T> value = new ArrayList<>();
                value.add(message);
                this.queues.put(inputWayKey, value);
            }
        }

        public T getMessage() {

            if (this.queues.isEmpty()) {
                return null;
            }

            // The keys are copied because the loop may remove the current key from the map, and
            // HashMap order decides the rotation order. Example: paths x with 2 messages and y
            // with 1, in order x,y with curs 0: the first call returns x's first message and sets
            // curs to 1, the second returns y's message and drops y, the third sees one key, wraps
            // curs from 2 to 0 and returns x's second message.
            ArrayList<String> keys = new ArrayList<>(this.queues.keySet());
            T result = null;
            int nbReset = 0;
            // nbReset caps the scan at two wraps of the cursor, so the loop ends even when no list
            // yields a message.
            while (result == null && nbReset < 2) {
                if (this.curs >= keys.size()) {
                    this.curs = 0;
                    nbReset++;
                }

                String pathKey = keys.get(this.curs);
                List<T> queue = this.queues.get(pathKey);
                if (!queue.isEmpty()) {
                    result = queue.remove(0);
                }

                if (queue.isEmpty()) {
                    this.queues.remove(pathKey); // suppression si la liste est vide
                }
                this.curs++;
            }

            return result;

        }

        /**
         * Lists each path with its message count; the path is written under the field named
         * "priority".
         */
        public JsonNode getListStatus() {
            ArrayNode j = Json.newArray();
            this.queues.forEach((key, l) -> {

                ObjectNode qNode = Json.newObject();
                qNode.put("priority", key);
                qNode.put("nbMessage", l.size());

                j.add(qNode);
            });
            return j;

        }

    }
}
