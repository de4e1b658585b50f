/*
 * Base class for commands that receive a file over a Pekko stream. Its stream endpoint writes the
 * incoming bytes to a local file that is created before any data arrives. Subclasses supply the
 * base path through getBaseFileName and the final path through getPathName. getCurrentPathFile
 * uses both to find a file name that is not already taken. Commands of this kind are queued at
 * HIGH priority.
 */
package com.drarotro.module.command;

import com.drarotro.module.AOBClusterMessage;
import com.drarotro.module.cluster.queue.ClusterTaskPriority;
import com.drarotro.module.response.IResponse;
import com.drarotro.module.utils.IHandleThrowable;
import com.drarotro.module.utils.OBFileUtil;
import com.drarotro.module.utils.OBModule;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;

import org.apache.pekko.actor.typed.ActorRef;
import org.apache.pekko.actor.typed.ActorSystem;
import org.apache.pekko.stream.SinkRef;
import org.apache.pekko.stream.javadsl.FileIO;
import org.apache.pekko.stream.javadsl.StreamRefs;
import org.apache.pekko.util.ByteString;

public abstract class ADownloadFilesCommand extends AOBClusterMessage {
  protected final ActorRef<IResponse> replyTo;
  /**
   * Not final: it is filled either by initSinkRef in a subclass constructor or later through
   * setInputByte, so it can be null until one of those runs.
   */
  protected SinkRef<ByteString> inputByte;


  public ADownloadFilesCommand(String operationID, ActorRef<IResponse> replyTo) {
    super(operationID);
    this.replyTo = replyTo;
  }

  public ActorRef<IResponse> getReplyTo() {
    return replyTo;
  }

  public SinkRef<ByteString> getInputByte() {
    return inputByte;
  }


  public void setInputByte(SinkRef<ByteString> inputByte) {
    this.inputByte = inputByte;
  }

  /**
   * Runs the stream at once, so the target file exists before any remote sender pushes data. Bytes
   * that arrive through the returned SinkRef are written to that file.
   */
  protected SinkRef<ByteString> initSinkRef(ActorSystem<Void> pSystem, String originFileName, File pDownloadContainer, IHandleThrowable errorHandler) {
    return StreamRefs.<ByteString>sinkRef()
      .to(FileIO.toPath(getCurrentPathFile(originFileName, pDownloadContainer, errorHandler)))
      .run(pSystem);
  }

  protected abstract String getPathName(StringBuilder sb);


  /**
   * Adds "0" before each new try until createNewFile succeeds. For example, with base /x/scan and
   * extension pdf it tries /x/scan.pdf, then /x/scan0.pdf, then /x/scan00.pdf. On an IOException
   * it calls the handler, stops, and returns the path it was trying.
   */
  protected Path getCurrentPathFile(String originFileName, File pDownloadContainer, IHandleThrowable errorHandler) {
    StringBuilder sb = new StringBuilder(getBaseFileName(originFileName, pDownloadContainer));

    boolean isResult = false;
    File file;
    do {
      file = new File(getPathName(sb));
      sb.append("0");
      try {
        isResult = file.createNewFile();
      } catch (IOException e) {
        errorHandler.handle(e);
        break;
      }
    } while (!isResult);
    return file.toPath();
  }

  protected abstract String getBaseFileName(String originFileName, File pDownloadContainer);

  /**
   * Starts from the module's temporary folder and originFileName. A directory container replaces
   * the folder. A file container supplies both its parent folder and the name that
   * OBFileUtil.getBaseName gives for it. A null container keeps the defaults. The two parts are
   * joined with "/".
   */
  protected String getBaseFileName(String originFileName, File pDownloadContainer, OBModule pModule) {
    String path = OBFileUtil.getTemporaryFolderFromOBModule(pModule).getAbsolutePath();
    String name = originFileName;

    if (pDownloadContainer != null) {
      if (pDownloadContainer.isDirectory()) {
        path = pDownloadContainer.getAbsolutePath();
      }
      if (pDownloadContainer.isFile()) {
        path = pDownloadContainer.getParentFile().getAbsolutePath();
        name = OBFileUtil.getBaseName(pDownloadContainer.getName());
      }
    }

    return path + "/" + name;
  }

  public ClusterTaskPriority getPriority() {
    return ClusterTaskPriority.HIGH;
  }
}
