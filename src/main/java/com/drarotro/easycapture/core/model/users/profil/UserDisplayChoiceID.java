package com.drarotro.easycapture.core.model.users.profil;

import com.drarotro.easycapture.context.configuration.ApplicationMode;
import com.drarotro.easycapture.core.model.users.DMSUser;
import com.drarotro.easycapture.core.model.users.OBUser;

import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public enum UserDisplayChoiceID {
	AnalyticalBD_tabItem, // Touche de raccourci pour changer d'onglet lorsqu'on est dans le code analytique
	ArticleLinePopup, // Ouvrir la popup d'édition des ligne de document au clic sur une ligne
	Videocodage_ShowIndexOnEmptyThridPart, // Afficher un index en valeur vide quand le document n'a pas de tiers
	LockValue_OnManualEntries, // Verrouille la valeur lors de des entrées manuelles
	KeepFilterDMSTask; // Garde en mémoire le filtre de la vue tâche

	/**
	 * 
	 * @param user utilisateur concerné pour inclure des choix spécifiques dans la
	 * liste
	 * @param applicationMode application mode used
	 * @return liste des choix possibles pour l'utilisateur
	 */
	public static List<UserDisplayChoiceID> getValues(OBUser user, ApplicationMode applicationMode) {
		// These three choices are offered in every mode and to every user.
		Stream.Builder<UserDisplayChoiceID> builder = Stream.<UserDisplayChoiceID>builder()
			.add(ArticleLinePopup)
			.add(Videocodage_ShowIndexOnEmptyThridPart)
			.add(LockValue_OnManualEntries);
		// The analytical tab shortcut is offered only in accounting mode.
		if (applicationMode == ApplicationMode.ACCOUNTING) {
			builder.add(AnalyticalBD_tabItem);
		}
		// The task-view filter choice is offered only to DMS users.
		if (user instanceof DMSUser) {
			builder.add(KeepFilterDMSTask);
		}
		return builder.build().collect(Collectors.toList());
	}
	
	/**
	 * Only LockValue_OnManualEntries is on by default; every other choice starts off.
	 */
	public boolean getDefaultValue() {
		return this == LockValue_OnManualEntries;
	}
}
