/*
 * Guice module that starts the actor side of the application. It first passes the Play
 * configuration and environment into the shared ConfigurationFactory singleton. It then binds the
 * command actor reference and the scheduled-job starter as eager singletons, so both are built
 * when the injector is created rather than on first use.
 */
package com.drarotro.easycapture.injector;

import com.google.inject.AbstractModule;
import com.google.inject.TypeLiteral;
import com.drarotro.common.utils.ConfigurationFactory;
import com.drarotro.common.utils.log.OBLogger;
import com.drarotro.easycapture.core.actors.CaptureActorManagerProvider;
import com.drarotro.easycapture.core.actors.commands.OBCommand;
import com.drarotro.easycapture.core.actors.scheduled.ScheduledJobsStarter;
import com.typesafe.config.Config;

import org.apache.pekko.actor.typed.ActorRef;

import play.Environment;

public class ActorInjector extends AbstractModule
{
    private final OBLogger logger;
    private final Config configuration;
    private final Environment environment;

    public ActorInjector(Environment environment, Config configuration)
    {
        this.environment = environment;
        this.configuration = configuration;

        this.logger = new OBLogger(ActorInjector.class);
    }

    @Override
    protected void configure()
    {
        logger.info("Start init Actor Injector");
         
        // Inject the configuration to the factory
        ConfigurationFactory configurationFactory = ConfigurationFactory.getInstance();
        // Done before the bindings below, so the configuration is already set on the factory when
        // the eager provider and the job starter are built.
        configurationFactory.setEnvironnement(this.configuration, environment);

        // An anonymous TypeLiteral subclass keeps the generic argument, which erasure would drop
        // from ActorRef.class. Because the binding is an eager singleton, the provider runs once
        // at startup and every injection point gets that same actor reference.
        bind(new TypeLiteral<ActorRef<OBCommand>>(){}).toProvider(CaptureActorManagerProvider.class).asEagerSingleton();
        // Sends the scheduled jobs (licence, trash, cluster status) to the scheduler at start.
        bind(ScheduledJobsStarter.class).asEagerSingleton();
    }
}
