// Stand-in for the OBCluster module node programs of the product (not in this code base): one node,
// built on the project's AWorkerManager, that joins the OBCluster (the "OBCluster" block of
// conf/tools.conf, its "node" block on top) with a master and a PDF-tools, an OCR and a smart-engine
// worker. Run: mvn -q compile exec:java@obcluster (capture.home, default ".", holds conf/).
// Tests start it in-process with start(config).
package stubs.obcluster;

import com.drarotro.module.cluster.worker.AWorkerManager;
import com.drarotro.module.command.ICommand;
import com.typesafe.config.Config;
import com.typesafe.config.ConfigFactory;

import java.io.File;

import org.apache.pekko.actor.typed.ActorSystem;
import org.apache.pekko.actor.typed.Behavior;
import org.apache.pekko.actor.typed.javadsl.ActorContext;
import org.apache.pekko.actor.typed.javadsl.Behaviors;

public class OBClusterNode extends AWorkerManager {

	/** The running node: its manager's local system and the current OBCluster system. */
	public static final class Handle implements AutoCloseable {
		private ActorSystem<ICommand> managerSystem;
		private volatile ActorSystem<ICommand> cluster;

		public ActorSystem<ICommand> cluster() {
			return cluster;
		}

		@Override
		public void close() throws Exception {
			managerSystem.terminate();
			managerSystem.getWhenTerminated().toCompletableFuture().get();
			ActorSystem<ICommand> last = cluster;
			if (last != null) {
				last.terminate();
				last.getWhenTerminated().toCompletableFuture().get();
			}
		}
	}

	private final Config clusterConfig;
	private final Handle handle;

	private OBClusterNode(ActorContext<ICommand> context, Config pClusterConfig, Handle pHandle) {
		super(context);
		clusterConfig = pClusterConfig;
		handle = pHandle;
		startCluster();
	}

	/** Starts a node with this OBCluster configuration (the block's content, system settings as fallback). */
	public static Handle start(Config obClusterConfig) {
		Handle handle = new Handle();
		Behavior<ICommand> manager = Behaviors.setup(context -> new OBClusterNode(context, obClusterConfig, handle));
		handle.managerSystem = ActorSystem.create(manager, "OBClusterNode", ConfigFactory.parseString("pekko.actor.provider = local").withFallback(ConfigFactory.load()));
		return handle;
	}

	/** The node's configuration from capture.home's conf/tools.conf: OBCluster.node over OBCluster. */
	public static Config nodeConfig(File toolsConf) {
		Config block = ConfigFactory.parseFile(toolsConf).resolve().getConfig("OBCluster");
		return block.getConfig("node").withFallback(block).withFallback(ConfigFactory.load()).resolve();
	}

	public static void main(String[] args) throws Exception {
		File home = new File(System.getProperty("capture.home", "."));
		Handle handle = start(nodeConfig(new File(home, "conf/tools.conf")));
		Runtime.getRuntime().addShutdownHook(new Thread(() -> {
			try {
				handle.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}));
		handle.managerSystem.getWhenTerminated().toCompletableFuture().get();
	}

	@Override
	protected void startCluster() {
		super.startCluster();
		handle.cluster = obCluster;
		obCluster.log().info("OBCluster node started on {}", obCluster.address());
	}

	@Override
	protected void spawnWorkersForCluster(ActorContext<ICommand> context) {
		context.spawn(NodeMaster.create(), "master");
		addChild(context.spawn(PDFToolsWorker.create(1), "pdf-tools-1"));
		addChild(context.spawn(OCRWorker.create(1), "ocr-1"));
		addChild(context.spawn(SmartEngineWorker.create(1), "smart-engine-1"));
	}

	@Override
	protected Config getClusterConfiguration() {
		return clusterConfig;
	}
}
