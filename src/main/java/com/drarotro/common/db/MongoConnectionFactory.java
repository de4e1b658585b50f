/*
 * Opens one MongoDB client per instance and builds database access, dumps and maintenance on it.
 * The constructor builds a codec registry that is searched in order, the first codec found
 * winning: the ARLine provider, a POJO provider with custom providers plus the annotated classes
 * found by scanning, the driver defaults, then an automatic POJO provider. Both POJO providers
 * apply CONVENTIONS. getMongoDataBase, mongoRepair and getDBNames use the admin-authenticated
 * client, while both mongoDump overloads launch the external mongodump tool under the limited
 * account.
 */
package com.drarotro.common.db;

import com.google.inject.Inject;
import com.mongodb.MongoClientSettings;
import com.mongodb.MongoCredential;
import com.mongodb.ServerAddress;
import com.mongodb.client.MongoClient;
import com.mongodb.client.MongoClients;
import com.mongodb.client.MongoDatabase;
import com.drarotro.common.db.codec.ARLineCodecProvider;
import com.drarotro.common.db.codec.HashMapEnumCodecProvider;
import com.drarotro.common.db.codec.OBPairValuePropertyCodecProvider;
import com.drarotro.common.db.codec.UserDisplayChoiceCodecProvider;
import com.drarotro.common.tools.cli.Executor;
import com.drarotro.common.utils.MongoUtil;
import com.drarotro.common.utils.OBConfiguration;
import com.drarotro.common.utils.OBLogger;
import com.drarotro.easycapture.context.HostContext;
import com.drarotro.easycapture.context.configuration.ApplicationInstallation;
import com.drarotro.easycapture.core.model.exceptions.OBException;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.stream.StreamSupport;

import org.apache.commons.exec.CommandLine;
import org.apache.commons.exec.DefaultExecutor;
import org.apache.commons.exec.LogOutputStream;
import org.apache.commons.exec.PumpStreamHandler;
import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.SystemUtils;
import org.bson.Document;
import org.bson.codecs.configuration.CodecRegistries;
import org.bson.codecs.configuration.CodecRegistry;
import org.bson.codecs.pojo.Convention;
import org.bson.codecs.pojo.Conventions;
import org.bson.codecs.pojo.PojoCodecProvider;
import org.bson.codecs.pojo.annotations.BsonDiscriminator;
import org.bson.codecs.pojo.annotations.BsonId;
import org.reflections.Reflections;

public class MongoConnectionFactory {

    public static final String PREFIX_NOT_LOADED_DB = "OB_";

    private MongoClient mongoClient;
    private final OBConfiguration config;
    private final OBLogger logger;

    public static final String DB_DATE_FORMAT = "yyyy-MM-dd";

    /**
     * The limited account appears only on the mongodump command lines; the client logs in with the
     * admin account below.
     */
    private static final String DB_LIMITED_USER = "capture";
    private static final String DB_LIMITED_PASSWORD = "<DB_LIMITED_PASSWORD>";


    private static final String DB_ADMIN_PASSWORD = "<DB_ADMIN_PASSWORD>";
    private static final String DB_ADMIN_USER = "CaptureAdmin";

    private static final String AUTH_DB = "admin";

    private static final String DB_NAME = "doc-bean";


    /**
     * The bson defaults write any property named "id" as "_id", and a property named like the
     * discriminator key a second time, after the discriminator. Only a stored record's id (marked
     * @BsonId) is "_id"; an embedded value keeps "id", which is how the DAOs query it (values.id,
     * detailsTemplates.id, additionalInformations.id). The "type" of a typed object is written once,
     * by the discriminator.
     */
    private static final List<Convention> CONVENTIONS = Stream.concat(Conventions.DEFAULT_CONVENTIONS.stream(), Stream.<Convention>of(classModel -> {
        // The defaults may pick a property named id without @BsonId; the annotation can sit on the
        // field or getter (read side) or on the setter (write side), so both lists are searched
        // before the property is demoted.
        String idName = classModel.getIdPropertyName();
        if (idName != null && Stream.concat(classModel.getProperty(idName).getReadAnnotations().stream(), classModel.getProperty(idName).getWriteAnnotations().stream())
                .noneMatch(BsonId.class::isInstance)) {
            // With no id property the property keeps its own name "id", and clearing the generator
            // stops an id from being generated for it on encode.
            classModel.idPropertyName(null);
            classModel.idGenerator(null);
        }
        // useDiscriminator is a Boolean that may be null, hence the null-safe test.
        if (Boolean.TRUE.equals(classModel.useDiscriminator())) {
            // A null read name stops the encoder from writing the property, while its write name
            // remains, so decoding can still fill it from the stored discriminator field.
            classModel.getPropertyModelBuilders().stream()
                    .filter(property -> classModel.getDiscriminatorKey().equals(property.getReadName()))
                    .forEach(property -> property.readName(null));
        }
    })).collect(Collectors.toList());

    @Inject
    public MongoConnectionFactory(OBConfiguration configuration) {
        this.config = configuration;

        PojoCodecProvider.Builder pojoSpecialClassCodecProvider = PojoCodecProvider.builder()
                .register(new UserDisplayChoiceCodecProvider(), new OBPairValuePropertyCodecProvider(), new HashMapEnumCodecProvider())
                .conventions(CONVENTIONS);

        // Scans the classpath under this package on every construction; annotated classes outside
        // it are not registered with the special provider. Registering discriminated classes up
        // front lets a stored discriminator value map to its subclass on decode.
        Reflections reflections = new Reflections("com.drarotro.easycapture");
        //Find classes with the discriminator annotation
        Set<Class<?>> discriminatorsClass = reflections.getTypesAnnotatedWith(BsonDiscriminator.class);
        discriminatorsClass.forEach(pojoSpecialClassCodecProvider::register);

        //Find entities with annotation for special dao register
        Set<Class<?>> daoSpecialClass = reflections.getTypesAnnotatedWith(OBSpecialDAORegister.class);
        daoSpecialClass.forEach(pojoSpecialClassCodecProvider::register);


        // Example: a type served by the ARLine provider never reaches the POJO providers, while an
        // unannotated class with no default codec falls to the last, automatic provider, which
        // still applies CONVENTIONS, so its embedded id stays "id".
        CodecRegistry pojoCodecRegistry = CodecRegistries.fromRegistries(
                CodecRegistries.fromProviders(Collections.singletonList(new ARLineCodecProvider())),
                CodecRegistries.fromProviders(pojoSpecialClassCodecProvider.build()),
                MongoClientSettings.getDefaultCodecRegistry(),
                CodecRegistries.fromProviders(PojoCodecProvider.builder().conventions(CONVENTIONS).automatic(true).build())
        );

        MongoClientSettings options = MongoClientSettings.builder()
                .credential(MongoCredential.createCredential(DB_ADMIN_USER, AUTH_DB, DB_ADMIN_PASSWORD.toCharArray()))
                .applyToClusterSettings(builder -> builder.hosts(Collections.singletonList(new ServerAddress(config.getString("tools.data.mongodb.url"), config.getInt("tools.data.mongodb.port")))))
                .applyToClusterSettings(builder -> builder.serverSelectionTimeout(config.getInt("tools.data.mongodb.requesttimeout"), TimeUnit.MILLISECONDS))
                .codecRegistry(pojoCodecRegistry)
                .build();

        mongoClient = MongoClients.create(options);
        logger = new OBLogger(MongoConnectionFactory.class);

    }

    /**
     * The driver returns a handle without contacting the server, so an unknown name is not
     * rejected; the server creates the database on its first write.
     */
    public MongoDatabase getMongoDataBase(String databaseName) {
        return mongoClient.getDatabase(databaseName);
    }

    /**
     * The result is mongo_archive_ followed by day, month and four-digit year without separators,
     * then .gz, so two dumps on one day into one folder share a name.
     */
    private String getArchiveFileName() {
        String archiveFileName = "mongo_archive_";

        archiveFileName += new SimpleDateFormat("ddMMyyyy").format(new Date());
        archiveFileName += ".gz";
        return archiveFileName;
    }

    public void mongoDump(String pExportFolder) throws OBException {

        // A null or empty folder gives an empty prefix, so the archive lands relative to the
        // working directory; otherwise a backslash is added unless a separator ends the folder.
        if (pExportFolder == null || pExportFolder.isEmpty()) {
            pExportFolder = "";
        } else {
            if (!pExportFolder.endsWith("\\") && !pExportFolder.endsWith("/")) {
                pExportFolder = pExportFolder + "\\";
            }
        }

        // Quotes wrap the executable path so a path with spaces stays one token.
        CommandLine cmdLine = new org.apache.commons.exec.CommandLine("\"" + MongoUtil.getMongoBinPath() + "mongodump.exe\"");

        // Option names go in with quoting off; each value is a ${...} placeholder that
        // commons-exec fills from the substitution map when the command line is expanded.
        cmdLine.addArgument("--host", false);
        cmdLine.addArgument("${host}");

        cmdLine.addArgument("--port", false);
        cmdLine.addArgument("${port}");

        cmdLine.addArgument("-u", false);
        cmdLine.addArgument("${user}");

        cmdLine.addArgument("-p", false);
        cmdLine.addArgument("${password}");

        cmdLine.addArgument("--authenticationDatabase", false);
        cmdLine.addArgument("${AUTH_DB}");

        // The value is quoted inside a single argument, so a folder with spaces survives
        // expansion.
        cmdLine.addArgument("--archive=\"${exportFolder}\"", false);
        cmdLine.addArgument("--gzip");

        cmdLine.addArgument("-d", false);
        cmdLine.addArgument("${dbName}");

        HashMap<String, Object> map = new HashMap<>();
        map.put("host", config.getString("tools.data.mongodb.url", "127.0.0.1"));
        map.put("port", config.getInt("tools.data.mongodb.port", 27017));
        map.put("user", DB_LIMITED_USER);
        map.put("password", DB_LIMITED_PASSWORD);
        map.put("AUTH_DB", AUTH_DB);
        map.put("dbName", DB_NAME);
        // Example: folder "exports" became "exports\" above, so the archive is
        // exports\mongo_archive_ plus the day stamp and .gz.
        map.put("exportFolder", pExportFolder + this.getArchiveFileName());

        cmdLine.setSubstitutionMap(map);

        // log only the executable so the password argument stays out of the logs
        logger.debug(cmdLine.getExecutable());
        try {
            Executor.execute(cmdLine);
        } catch (IOException | InterruptedException e) {
            throw new OBException("Can not make dump from database", e);
        }
    }

    /**
     * Dumps the database of the context's domain into the archive of pUniqID (see getArchiveFile),
     * handing each output line of mongodump to pLogLine. An on-premise installation runs the
     * binaries shipped with the application; otherwise mongodump is taken from the system path.
     *
     * @return the archive's file name
     */
    public String mongoDump(String pUniqID, HostContext pHostContext, ApplicationInstallation pInstallation, Consumer<String> pLogLine) throws OBException {
        File archive = getArchiveFile(pUniqID);
        String binPath = pInstallation == ApplicationInstallation.ON_PREMISE ? MongoUtil.getMongoBinPath() : "";
        CommandLine cmdLine = new CommandLine(binPath + (SystemUtils.IS_OS_WINDOWS ? "mongodump.exe" : "mongodump"));
        // Values are added directly rather than substituted; commons-exec quotes any argument
        // containing spaces, such as a temporary path with spaces.
        cmdLine.addArgument("--host").addArgument(config.getString("tools.data.mongodb.url", "127.0.0.1"));
        cmdLine.addArgument("--port").addArgument(String.valueOf(config.getInt("tools.data.mongodb.port", 27017)));
        cmdLine.addArgument("-u").addArgument(DB_LIMITED_USER);
        cmdLine.addArgument("-p").addArgument(DB_LIMITED_PASSWORD);
        cmdLine.addArgument("--authenticationDatabase").addArgument(AUTH_DB);
        cmdLine.addArgument("--archive=" + archive.getAbsolutePath());
        cmdLine.addArgument("--gzip");
        // Dumps the database named by the context's domain, whereas the overload above dumps
        // DB_NAME.
        cmdLine.addArgument("-d").addArgument(pHostContext.getDomain());

        // mongodump writes its progress lines on stderr
        DefaultExecutor executor = DefaultExecutor.builder().get();
        // LogOutputStream buffers the bytes and calls processLine once per complete line;
        // PumpStreamHandler pumps it on its own threads, so pLogLine runs off the caller's thread
        // and gets stdout and stderr lines alike.
        LogOutputStream lines = new LogOutputStream() {
            @Override
            protected void processLine(String line, int logLevel) {
                pLogLine.accept(line);
            }
        };
        executor.setStreamHandler(new PumpStreamHandler(lines, lines));
        logger.debug(cmdLine.getExecutable());
        try {
            // Blocks until mongodump exits; a non-zero exit makes the executor throw
            // ExecuteException, an IOException, so a failed dump also ends in OBException.
            executor.execute(cmdLine);
        } catch (IOException e) {
            throw new OBException("Can not make dump from database", e);
        }
        return archive.getName();
    }

    /**
     * @return the archive file of the dump made under pUniqID, in the temporary folder
     */
    public File getArchiveFile(String pUniqID) {
        // The name depends only on pUniqID, so calls with the same id resolve the same file.
        return new File(FileUtils.getTempDirectory(), "mongo_archive_" + pUniqID + ".gz");
    }

    public boolean mongoRepair() {
        MongoDatabase database = mongoClient.getDatabase(DB_NAME);

        // Per collection it runs compact, reIndex, then a full validate. runCommand throws on a
        // failed command, stopping the loop with later collections untouched; the validate result
        // is not inspected, so an invalid collection still yields true.
        database.listCollectionNames().iterator().forEachRemaining(cName -> {
            database.runCommand(new Document("compact", cName)); // REFRAG COLLECTION
            database.runCommand(new Document("reIndex", cName));// RECREATE INDEX
            Document validateCmd = new Document();
            validateCmd.append("validate", cName);
            validateCmd.append("full", true);
            database.runCommand(validateCmd);
        });

        return true;
    }

    /**
     * Return the application databases, excluding system ones and those prefixed with PREFIX_NOT_LOADED_DB
     *
     * @return database names
     */
    public List<String> getDBNames() {
        // System names are compared ignoring case, but the prefix test is case-sensitive: "Admin"
        // and "OB_test" are dropped, "ob_test" is kept.
        return StreamSupport.stream(mongoClient.listDatabaseNames().spliterator(), false)
                .filter(n ->
                        !n.equalsIgnoreCase("admin") &&
                                !n.equalsIgnoreCase("config") &&
                                !n.equalsIgnoreCase("local") &&
                                !n.equalsIgnoreCase("users") &&
                                !n.startsWith(MongoConnectionFactory.PREFIX_NOT_LOADED_DB)
                ).collect(Collectors.toList());
    }

    /**
     * Format a calendar desired on parameter calendar for filter database field date queries
     *
     * @param pDate calendar selected
     * @return date expression in mongo format
     */
    public static String formatDateToMongo(GregorianCalendar pDate) {
        // The calendar's own time zone is ignored: its instant is formatted in the JVM default
        // zone, then a fixed midnight marked Z is appended, so the local day is presented as UTC
        // midnight. A null pDate throws NullPointerException.
        SimpleDateFormat toFormat = new SimpleDateFormat(DB_DATE_FORMAT, Locale.getDefault());
        toFormat.setLenient(false);
        return "{$date : \"" + toFormat.format(pDate.getTime()) + "T00:00:00.000Z\"}";
    }

}
