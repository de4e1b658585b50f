package com.drarotro.easycapture.core.model.part;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.drarotro.common.db.OBSpecialDAORegister;
import com.drarotro.common.utils.ListOperationUtils;
import com.drarotro.easycapture.core.accounting.template.export.OBPairValue;
import com.drarotro.easycapture.core.business.flatDetections.DetectionUnitSource;
import com.drarotro.easycapture.core.business.flatDetections.index.DocumentIndexInfo;
import com.drarotro.easycapture.core.business.flatDetections.index.VarcharIndexInfo;
import com.drarotro.easycapture.core.model.part.value.AValueInfo;
import com.drarotro.easycapture.core.model.part.value.KeywordValueInfo;
import com.drarotro.easycapture.core.model.part.value.ValueInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.bson.codecs.pojo.annotations.BsonIgnore;
import org.bson.codecs.pojo.annotations.BsonProperty;

/**
 * Base for third parties: a name, a part type and a list of values matched by id when values are
 * merged.
 */
@OBSpecialDAORegister
public abstract class AThirdPart {

    private String name;
    private String partType;
    @BsonProperty(useDiscriminator = true)
    private List<AValueInfo> values;

    public AThirdPart(String name, String partType, List<AValueInfo> values) {
        this.name = name;
        this.partType = partType;
        this.values = values;
    }

    public AThirdPart() {
    }

    public List<AValueInfo> getValues() {
        return values;
    }

    public void setValues(List<AValueInfo> values) {
        this.values = values;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPartType() {
        return partType;
    }

    public void setPartType(String type) {
        this.partType = type;
    }

    /**
     * Cleans each value first, then drops null entries and values without an id, because merges
     * match on id. A null entry reaching forEach would throw before removeIf runs.
     */
    public void cleanValues() {
        if (values != null) {
            values.forEach(AValueInfo::cleanValue);
            values.removeIf(v -> v == null || v.getId() == null);
        }
    }

    //mise à jour uniquement des valeurs dont l'id est renseigné, et la value DIFFERENTE DE VIDE
    //retourne si la liste de valeurs est MODIFIEE
    public boolean addValues(List<AValueInfo> valuesToAdd, boolean acceptEmpty) {
        // Null or empty input returns false and leaves values untouched, even when values is null.
        if (valuesToAdd != null && !valuesToAdd.isEmpty()) {
            if (values == null) {
                values = new ArrayList<>();
            }
            boolean hasValueChanged = false;
            for (AValueInfo value : valuesToAdd) {
                // Values with a null object value are always skipped; empty ones are kept only
                // when acceptEmpty is true.
                if (value.getObjectValue() != null && (!value.isEmpty() || acceptEmpty)) {
                    boolean valueFound = false;
                    value.updateObjectValue(value.getObjectValue()); //parfois on peut recevoir un ValueInfo avec une simple String alors qu'il possède en mémoire la liste.
                    for (AValueInfo oldValue : values) {
                        // Matching is by id only. An incoming value with a null id never matches
                        // and is appended as new.
                        if (oldValue.getId() != null && oldValue.getId().equals(value.getId())) {
                            // The flag is computed before updateWholeValue overwrites the old
                            // value, since comparing afterwards would always report no change.
                            hasValueChanged = hasValueChanged || !oldValue.isSameValue(value);
                            valueFound = true;
                            oldValue.updateWholeValue(value);
                            break;
                        }
                    }
                    // A value with no matching id counts as a change, so adding [A] to [] returns
                    // true.
                    if (!valueFound) {
                        hasValueChanged = true;
                        values.add(value);
                    }
                }
            }
            return hasValueChanged;
        }
        return false;
    }


    //mise à jour uniquement des valeurs dont l'id est renseigné, et la value DIFFERENTE DE VIDE
    //le paramètre booléen dit 'forUpdate' que l'on veut FORCER le remplacement d'une valeur, même par vide
    public void addValues(List<OBPairValue<AValueInfo, Boolean>> valuesToAdd) { //TODO voir si ça ne pose pas un problème de posséder le même objet dans la nouvelle liste
        if (valuesToAdd != null && !valuesToAdd.isEmpty()) {
            if (values == null) {
                values = new ArrayList<>();
            }
            for (OBPairValue<AValueInfo, Boolean> valuePair : valuesToAdd) {
                AValueInfo value = valuePair.getKey();
                // A null value in a pair is skipped here, while the boolean overload would throw
                // on one.
                if (value != null && value.getObjectValue() != null && (!value.isEmpty() || valuePair.getValue())) {
                    boolean valueFound = false;
                    value.updateObjectValue(value.getObjectValue()); //parfois on peut recevoir un ValueInfo avec une simple String alors qu'il possède en mémoire la liste.
                    for (AValueInfo oldValue : values) {
                        if (oldValue.getId() != null && oldValue.getId().equals(value.getId())) {
                            // Example: existing "X", incoming "" with flag true gives "" stored;
                            // with flag false "X" stays.
                            if (valuePair.getValue() || oldValue.isEmpty()) { //on n'écrase QUE SI c'est un update INTER_IHM ou si l'ancienne était vide
                                oldValue.updateWholeValue(value);
                            }
                            valueFound = true;
                            break;
                        }
                    }
                    if (!valueFound) {
                        // The incoming object itself is added, not a copy, so later edits to it
                        // show up in this list.
                        values.add(value);
                    }
                }
            }
        }
    }

    /**
     * Replaces the values wholesale, except that keyword values survive when the new list has
     * none.
     */
    public void updateValues(List<AValueInfo> pValues) {
        if (values == null) {
            // With no current values the argument is taken as is, so a null argument keeps values
            // null.
            values = pValues;
        } else {
            List<AValueInfo> newValues = pValues;
            if (newValues == null) {
                newValues = new ArrayList<>();
            }
            if (newValues.stream().noneMatch(v -> v instanceof KeywordValueInfo)) {
                // This appends to the caller's list, which must therefore be mutable.
                newValues.addAll(values.stream().filter(v -> v instanceof KeywordValueInfo).collect(Collectors.toList()));
            }

            values = newValues;
        }
    }


    @JsonIgnore
    @BsonIgnore
    public List<? extends DocumentIndexInfo> getInfosAsIndexInfo() {
        // Only ValueInfo entries are indexed; other AValueInfo kinds are left out of the index.
        List<DocumentIndexInfo> indexInfos = new ArrayList<>();
        if (values != null) { //TEMPLATE
            List<VarcharIndexInfo> thirdpartInfos = ListOperationUtils.filterAndCastList(values.stream(), ValueInfo.class).map(v -> new VarcharIndexInfo(v.getId(), new DetectionUnitSource(v.getValue()))).collect(Collectors.toList());
            indexInfos.addAll(thirdpartInfos);
        }
        //Le nom du third part est rajouté dans l'index
        indexInfos.add(new VarcharIndexInfo("THIRDPART_INDEX", new DetectionUnitSource(this.getName())));
        return indexInfos;
    }
}
