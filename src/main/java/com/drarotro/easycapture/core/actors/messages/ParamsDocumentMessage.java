/*
 * Carries one scanned file to a processing actor, together with its document bean, the buyers to
 * match against, a delete-after-processing flag and a callback for moving failed documents to
 * error. Everything is fixed at construction except the retry count and the priority flag, which
 * stay mutable so the receiver can update them.
 */
package com.drarotro.easycapture.core.actors.messages;

import com.drarotro.easycapture.context.HostContext;
import com.drarotro.easycapture.core.model.bean.DocumentBean;
import com.drarotro.easycapture.core.model.part.buyer.Buyer;

import java.io.File;

public class ParamsDocumentMessage extends ContextActorMessage {

    /**
     * Retry limit published for callers; this class itself never checks nbTry against it.
     */
    public static final int MAX_NB_TRY = 3;

    private final File scannedFile;
    /**
     * Starts at zero and changes only through setNbTry, so retries are counted by whoever resends
     * the message.
     */
    private int nbTry;
    private boolean priorMessage;
    private final DocumentBean bean;
    private final boolean deleteScannedFileAfterProcess;
    private final Iterable<Buyer> buyers;
    private final IMoveToErrorAction moveToErrorAction;

    public ParamsDocumentMessage(HostContext pHostContext, File scannedFile, DocumentBean bean, boolean deleteScannedFileAfterProcess, Iterable<Buyer> buyers, boolean prior, IMoveToErrorAction moveToError) {
        super(pHostContext);
        this.scannedFile = scannedFile;
        this.nbTry = 0;
        this.bean = bean;
        this.deleteScannedFileAfterProcess = deleteScannedFileAfterProcess;
        this.buyers = buyers;
        this.priorMessage = prior;
        this.moveToErrorAction = moveToError;
    }

    public File getScannedFile() {
        return scannedFile;
    }

    public int getNbTry() {
        return nbTry;
    }

    public void setNbTry(int nbTry) {
        this.nbTry = nbTry;
    }

    public boolean isPriorMessage() {
        return priorMessage;
    }

    public void setPriorMessage(boolean priorMessage) {
        this.priorMessage = priorMessage;
    }

    public DocumentBean getBean() {
        return bean;
    }

    public boolean isDeleteScannedFileAfterProcess() {
        return deleteScannedFileAfterProcess;
    }

    public Iterable<Buyer> getBuyers() {
        return buyers;
    }

    public IMoveToErrorAction getMoveToErrorAction() {
        return moveToErrorAction;
    }

    /**
     * Prints only the scanned file, leaving out the bean, buyers and context.
     */
    @Override
    public String toString() {
        return "Params{" +
                "scannedFile=" + scannedFile +
                '}';
    }
}
