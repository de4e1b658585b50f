/*
 * Stand-in replacing the maker's keyword-matching library (com.drarotro.beehive), which can't be had.
 * Only the members the program calls; the engine is BeeHiveEngine.applyWeightedZone.
 */
package com.drarotro.beehive.engine;

import com.drarotro.beehive.model.IALinkedValue;
import com.drarotro.beehive.model.IGroupLinkedValue;
import com.drarotro.beehive.model.ILinkedValue;
import com.drarotro.beehive.model.ILinkedValueZone;
import com.drarotro.beehive.model.IOBBeehiveZone;
import com.drarotro.beehive.model.IZonedWord;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Collectors;

import scala.Option;
import scala.jdk.CollectionConverters;

/**
 * Scores the objects associated with keywords (templates, third parties) by the keywords found in a
 * document's zoned words.
 * <p>
 * A keyword is found when its words appear one after another in the document's words (case, accents
 * and punctuation ignored). Its weight is its number of words, doubled when it has a zone and the
 * match starts inside it. A group counts only when all its keywords are found, with the sum of their
 * weights. An object's score is the sum of the weights of its keywords found; objects with no keyword
 * found are left out. The map is ordered by score, best first (ties: first keyword seen first).
 */
public class BeeHiveEngine {

    public Map<Object, Double> applyWeightedZone(scala.collection.Iterable<IZonedWord> zonedWords,
                                                 scala.collection.Iterable<? extends IALinkedValue> values) {
        final List<IZonedWord> words = new ArrayList<>();
        final List<String> texts = new ArrayList<>();
        for (IZonedWord word : CollectionConverters.IterableHasAsJava(zonedWords).asJava()) {
            final String text = normalize(word.getWord());
            if (!text.isEmpty()) {
                words.add(word);
                texts.add(text);
            }
        }

        final Map<Object, Double> scores = new LinkedHashMap<>();
        for (IALinkedValue value : CollectionConverters.IterableHasAsJava(values).asJava()) {
            final double weight = weight(value, words, texts);
            if (weight > 0 && value.associatedObject() != null) {
                scores.merge(value.associatedObject(), weight, Double::sum);
            }
        }

        return scores.entrySet().stream()
                .sorted(Map.Entry.<Object, Double>comparingByValue().reversed())
                .collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue, (a, b) -> a, LinkedHashMap::new));
    }

    private double weight(ILinkedValue value, List<IZonedWord> words, List<String> texts) {
        if (value instanceof IGroupLinkedValue) {
            double sum = 0;
            for (ILinkedValue member : CollectionConverters.IterableHasAsJava(((IGroupLinkedValue) value).getStreamKeywords()).asJava()) {
                final double w = weight(member, words, texts);
                if (w <= 0) {
                    return 0;
                }
                sum += w;
            }
            return sum;
        }

        final String[] tokens = Arrays.stream(value.getValueAsString() == null ? new String[0] : value.getValueAsString().split("\\s+"))
                .map(BeeHiveEngine::normalize).filter(t -> !t.isEmpty()).toArray(String[]::new);
        if (tokens.length == 0) {
            return 0;
        }
        final Option<IOBBeehiveZone> zone = value instanceof ILinkedValueZone ? ((ILinkedValueZone) value).optionValueZone() : Option.empty();

        double best = 0;
        for (int i = 0; i + tokens.length <= texts.size(); i++) {
            if (matchesAt(texts, i, tokens)) {
                if (zone.isDefined() && inZone(words.get(i), zone.get())) {
                    return 2.0 * tokens.length;
                }
                best = tokens.length;
            }
        }
        return best;
    }

    private static boolean matchesAt(List<String> texts, int start, String[] tokens) {
        for (int j = 0; j < tokens.length; j++) {
            if (!texts.get(start + j).equals(tokens[j])) {
                return false;
            }
        }
        return true;
    }

    private static boolean inZone(IZonedWord word, IOBBeehiveZone zone) {
        final Option<IOBBeehiveZone> wordZone = word.getZone();
        if (wordZone.isEmpty()) {
            return false;
        }
        final double cx = (wordZone.get().getX1() + wordZone.get().getX2()) / 2;
        final double cy = (wordZone.get().getY1() + wordZone.get().getY2()) / 2;
        return cx >= zone.getX1() && cx <= zone.getX2() && cy >= zone.getY1() && cy <= zone.getY2();
    }

    private static String normalize(String text) {
        if (text == null) {
            return "";
        }
        return Normalizer.normalize(text, Normalizer.Form.NFD).replaceAll("\\p{M}", "")
                .replaceAll("[^\\p{L}\\p{N}]", "").toLowerCase(Locale.ROOT);
    }
}
