/*
 * Guice module that passes the Play environment and config into the shared ConfigurationFactory,
 * then offers the configuration it yields and an ExtractorsProvider for injection.
 */
package com.drarotro.easycapture.injector;

import com.google.inject.AbstractModule;
import com.drarotro.common.utils.ConfigurationFactory;
import com.drarotro.common.utils.ExtractorsProvider;
import com.drarotro.common.utils.OBConfiguration;
import com.typesafe.config.Config;

import play.Environment;

public class AppInjector extends AbstractModule  {

    private final Config configuration;

    private final Environment environment;

    public AppInjector(Environment environment, Config configuration) {
        this.environment = environment;
        this.configuration = configuration;
    }

    @Override
    protected void configure() {

        ConfigurationFactory configurationFactory = ConfigurationFactory.getInstance();
        // The factory receives the Play config and environment before its configuration is read on
        // the next line.
        configurationFactory.setEnvironnement(this.configuration, this.environment);
        OBConfiguration conf = configurationFactory.getConfiguration();

        // Every injection of OBConfiguration receives this same instance.
        bind(OBConfiguration.class).toInstance(conf);

        // Eager singleton: one instance, created when the injector is built rather than on first
        // use.
        bind(ExtractorsProvider.class).asEagerSingleton();

    }
}
