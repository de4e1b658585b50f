package com.drarotro.module.response;

import com.drarotro.module.IOBClusterMessage;

/**
 * Interface des réponses possibles à une commande. Vers qui mettre le comportement par défaut ?
 * 
 *
 */
public interface IResponse extends IOBClusterMessage
{

}
