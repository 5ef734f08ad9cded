package unnamed;

import annotations2.TypeUseAnnotation;
import annotations2.TypeUseMarker;
import app.benchmark.ClContext;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.rmi.RemoteException;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Properties;
import java.util.function.Supplier;
import java.util.jar.JarFile;

import org.apache.commons.io.FilenameUtils;
import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.Logger;

/**
 * Application entry point.
 * <p>
 * Parses the command line, validates the installation, licence and project,
 * manages the lock file of the running process and starts the session.
 */
public class MainLauncher extends Pipeline {

    private static final String flagKey;
    private static String jarFileName;
    // Skips the export step in exportOutput
    private static boolean skipCleanup;
    // Enables forwarding the arguments to an already running instance
    private static boolean remoteCheckEnabled;
    public static final String nameKey;
    public static final String sizeKey;
    public static final String outputKey;
    public static final String remoteKey;
    public static final String verboseKey;
    public static final String versionKey;
    public static final String langKey;
    public static final String licenceKey;
    public static final String debugKey;
    public static final String formatKey;
    public static final String modeKey;
    public static final String levelKey;
    public static final String sourceKey;
    public static final String timeoutKey;
    public static final String userKey;
    public static final String inputPathKey;
    public static final String tokenKey;
    protected static ViewerRegistrar remoteService;
    private static MainLauncher instance;
    public static final Change extensionProvider;
    private static final String[] strings;
    /**
     * Default constructor. Application entry point is {@link #main(String[])}.
     */
    protected MainLauncher() {
        // singleton
        MainLauncher.instance = this;
    }
    protected static File lockFile;

    // Decodes the string table used throughout this class
    static {
        String[] decoded = new String[195];
        int count = 0;
        String data = "";
        int length = data.length();
        char chunkLength = '.';
        int position = -1;
        int key = 10;
        boolean secondBlock = false;
        if (data.isEmpty()) java.util.Arrays.fill(decoded, ""); else while (true) {
            position++;
            char[] chars = data.substring(position, position + chunkLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 52;
                        break;
                    case 1:
                        mask = 99;
                        break;
                    case 2:
                        mask = 57;
                        break;
                    case 3:
                        mask = 115;
                        break;
                    case 4:
                        mask = 115;
                        break;
                    case 5:
                        mask = 58;
                        break;
                    default:
                        mask = 47;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            position += chunkLength;
            if (position < length) {
                chunkLength = data.charAt(position);
            } else if (!secondBlock) {
                data = "";
                length = data.length();
                chunkLength = '\u000e';
                position = -1;
                key = 12;
                secondBlock = true;
            } else {
                break;
            }
        }
        strings = decoded;
        timeoutKey = strings[144];
        nameKey = strings[123];
        sizeKey = strings[165];
        outputKey = strings[71];
        remoteKey = strings[73];
        verboseKey = strings[76];
        versionKey = strings[168];
        langKey = strings[100];
        licenceKey = strings[180];
        debugKey = strings[15];
        formatKey = strings[66];
        flagKey = strings[175];
        modeKey = strings[163];
        tokenKey = strings[189];
        levelKey = strings[82];
        sourceKey = strings[35];
        userKey = strings[33];
        inputPathKey = strings[65];
        jarFileName = ResourceLocator.getBasePath();
        skipCleanup = false;
        extensionProvider = new FileExtension(strings[157]);
    }


    /**
     * Returns the remote service instance, creating it if needed.
     *
     * @return the remote service instance
     */
    protected static ViewerRegistrar getRemoteService() {
        if (remoteService == null) {
            remoteService = new ViewerRegistrar();
        }
        return remoteService;
    }

    /**
     * Entry point for the application.
     *
     * @param args command-line arguments for customizing runtime behavior
     */
    public static void main(String[] args) {
        runPipeline(new MainLauncher(), args);
    }

    @Override
    protected void emit(PipelineResult code) {
        if (code != ExitCode.SUCCESS) {
            if (code == ExitCode.USER_ABORT
                    || code == ExitCode.LICENCE_REJECTED
                    || code == ExitCode.NOTALLOAWED_BYADMIN) {
                releaseLock();
            }
            System.exit(code.getCode());
        }
    }

    @Override
    protected AppContext2 parse(String[] args) {
        initLogging();
        if (HeadlessContext.matches(args)) {
            return new HeadlessContext();
        }
        Supplier<AppContext2> defaultSupplier = AppContext2::new;
        Supplier<? extends AppContext2> uiSupplier = ConsoleUi.forArgs(args);
        if (uiSupplier != null) {
            return uiSupplier.get();
        }
        return defaultSupplier.get();
    }

    /**
     * Executes the main lifecycle of the application including initialization, project resolution,
     * environment validation, and session invocation.
     */
    @Override
    protected ExitCode transform(AppContext ctx, String[] args) {
        final boolean testMode = Environment2.isTestMode();
        ctx.initialize();

        Path firstProjectPath = null;
        buildInfo:
        {
            // In debug builds the build info comes from bundled properties files
            if (DebugFlags.isEnabled()) {
                try {
                    Properties orm = new Properties();
                    orm.load(getClass().getClassLoader().getResourceAsStream(strings[154]));
                    Properties sesh = new Properties();
                    sesh.load(AppContext.class.getClassLoader().getResourceAsStream(strings[93]));
                    Properties committed = new Properties();
                    committed.load(getClass().getClassLoader().getResourceAsStream(strings[171]));
                    BuildInfo.loadAll(sesh, orm, committed);
                    break buildInfo;
                } catch (IOException e) {
                    Log.LOG.debug(Log.format(e));
                    if (testMode) {
                        break buildInfo;
                    }
                }
            }
            try {
                URI src = MainLauncher.class.getProtectionDomain().getCodeSource().getLocation().toURI();
                System.out.println(strings[87] + src);
                File jarld = Paths.get(src).toFile();
                System.out.println(strings[187] + jarld + "");

                try (JarFile jar = new JarFile(jarld)) {
                    BuildInfo.loadManifest(jar.getManifest());
                } catch (IOException e) {
                    Log.LOG.debug(Log.format(e));
                }
            } catch (URISyntaxException e) {
                Log.LOG.debug(Log.format(e));
            }
        }

        System.out.println(strings[119] + String.join(strings[149], args));
        if (args != null && args.length > 0) {
            for (int i = 0; i < args.length; i++) {
                String arg = args[i].toLowerCase();
                if (arg.equals(strings[4])) {
                    System.out.println(strings[3]);
                    if (i < args.length - 1) {
                        i++;
                        firstProjectPath = Paths.get(args[i]).toAbsolutePath();
                    }
                } else if (arg.equals(strings[160])) {
                    System.out.println(strings[88] + BuildInfo.getDescription() + strings[118] + BuildInfo.getTimestamp());
                    return ExitCode.SUCCESS;
                }
            }
        }
        System.out.println(strings[125]);
        Log.startTimer = Log.createTimer();
        try {
            return executeProject(ctx, args, firstProjectPath);
        } catch (Exception e) {
            if (Log.LOG != null) {
                Log.LOG.error(Log.format(e));
                if (!testMode) {
                    System.err.println(Log.format(e));
                }
            } else {
                System.err.println(Log.format(e));
            }
            ctx.report(new Messages(strings[98], Log.format(e)), new Messages(strings[59]), LogLevel.ERROR, null);
            return ExitCode.FAILED;
        }
    }

    private ExitCode executeProject(AppContext ctx, String[] args, Path projectPath) {
        final boolean testMode = Environment2.isTestMode();
        Map<String, String> params = parseArguments(args);
        final PathResolver resolver = PathResolver.getInstance();
        if (params.containsKey(strings[27])) {
            boolean state = Boolean.parseBoolean(params.get(flagKey));
            ctx.setEnabled(state);
        }
        if (params.containsKey(userKey)) {
            resolver.setProject(params.get(userKey));
        }
        if (params.containsKey(strings[184]) && params.containsKey(strings[108]) && HeadlessContext.matches(args)) {
            Document3.putValue(Paths.get(params.get(inputPathKey)), Installation.class, Installation.BASE_PATH);
        }
        Messages2.initialize();
        ShaderFactory.init();
        Log.LOG.info(strings[132]);
        final boolean runApp = checkRemoteCall(params);
        if (!runApp) {
            // The arguments were handed to an already running instance
            Log.LOG.info(strings[51]);
            return ExitCode.SUCCESS;
        }
        acquireLock(resolver, ctx);
        if (!ctx.isHeadless()) {
            // a run without display goes on without a theme
            LookAndFeelManager.applyThemeByName(LookAndFeelManager.getCurrentThemeName());
        }
        // Configure project path
        configureProjectPath(projectPath, resolver);
        resolver.setPathValue(resolver.getHomePath(), strings[110]);
        if (DebugFlags.isEnabled()) {
            resolver.setPathValue(resolver.getHomePath(), strings[121]);
        }
        // Output directory preconfigured by administrator
        if (!checkOutputPath(ctx, resolver)) {
            return ExitCode.NOTALLOAWED_BYADMIN;
        }
        if (!verifyJarExists(ctx, resolver)) {
            return ExitCode.FAILED;
        }
        // Ensure App Data directory structure is set up
        resolver.ensureDirectories();
        languageSetup:
        if (CollectionUtil.isEmpty(AppConfig.getLanguageSetting())) {
            String lang = Locale.getDefault().getLanguage();
            // Prompt user to select language if this is first run (a run without display takes the default)
            if (resolver.isFirstRun() && !ctx.isHeadless()) {
                DialogHostB host = new DialogHostB(null, null, lang);
                host.setVisible(true);
                if (!host.accepted) {
                    break languageSetup;
                }
                AppConfig.setLanguage(host.selectedLanguage);
                if (testMode) {
                    break languageSetup;
                }
            }
            LanguageComboBox lcb = new LanguageComboBox();
            lcb.selectByCode(lang);
            AppConfig.setLanguage(lcb.getCode());
        }
        Locale lale = new Locale(PathResolver.getLanguageSetting());
        Locale.setDefault(lale);
        Messages2.setLocale(lale);
        Options.setLocale(lale);
        CollectionUtil.initialize();
        Options.setFallbackLocale(lale);
        System.out.println(strings[102] + lale.getLanguage());
        String version = resolver.getVersion();
        System.out.println(strings[77] + version);
        System.out.println(strings[28] + resolver.getArch());
        String sessionId = resolver.getSessionId();
        System.out.println(strings[96] + sessionId);
        System.out.println(strings[190] + System.getenv(strings[182]));
        System.out.println(strings[41] + resolver.getSessionId());
        String name = resolver.getProjectName();
        ProfileRegistry registry = new ProfileRegistry(version, name);
        setupBuild(resolver, registry);
        // Resolve and validate the licence
        Environment env = resolveLicence(resolver, params);
        if (env == null || !env.isValid()) {
            return ExitCode.LICENCE_REJECTED;
        }
        Document3 document = null;
        if (AppContext.current().isOffline()) {
            document = new ResourceLoader2();
        } else {
            document = ctx.openDocument(params, resolver, registry);
        }
        if (document == null) {
            Log.LOG.warn(strings[72]);
            return finish(ExitCode.USER_ABORT, env);
        }
        if (params.containsKey(strings[78])) {
            skipCleanup = Boolean.valueOf(params.get(remoteKey));
        }
        if (!(AppContext3.resolveProject(document, resolver, registry) instanceof Installation local)) {
            Log.LOG.info(strings[114]);
            Log.LOG.error(strings[14]);
            ctx.report(new Messages(strings[55]), new Messages(strings[1]), LogLevel.ERROR, null);
            return finish(ExitCode.NO_PROJECT, env);
        }
        ConfigEntry foreign = local.getConfigEntry();
        if (foreign == null) {
            ctx.report(new Messages(strings[148]), new Messages(strings[142]), LogLevel.ERROR, ResourceLocator.getDefaultIcon());
            return finish(ExitCode.PROJECT_SECURITY, env);
        }
        if (!foreign.isAllowedFor(resolver.getProjectName())) {
            ctx.report(new Messages(strings[10]), new Messages(strings[58]), LogLevel.ERROR, ResourceLocator.getRootIcon());
            return finish(ExitCode.PROJECT_SECURITY, env);
        }
        // Store the project configuration and associated metadata
        resolver.setConfig(strings[139], foreign);
        List fids = foreign.getIds();
        resolver.setList(strings[109], fids);
        resolver.setDate(local.getLastChecked(), strings[124]);
        BookRecord sessionProfile = registry.findProfile(sessionId, local);
        if (sessionProfile != null) {
            sessionProfile.setPrefix(local.getInstallPathString());
            sessionProfile.setDateToNow();
            local.setLastChecked(sessionProfile.getDate());
        }
        Level level = Level.INFO;
        String loglevl = params.getOrDefault(strings[17], strings[84]);
        if (loglevl.equals(strings[25])) {
            AppContext.debugEnabled = true;
            level = Level.DEBUG;
        }
        AppContext.setLogLevel(level);
        final Path reportPath = ReportLogger.resolveLogPath(registry, resolver, local, level);
        Log.LOG.info(strings[69] + String.join(strings[9], args));
        Log.LOG.info(strings[67] + AppContext.getRootPath().toString());
        reloadSettings(params);
        verifyJavaPath(params);
        finalizeProject(resolver, registry, local, reportPath);
        Path cache = resolver.getCacheDir();
        registry.exportXml(local, false, resolver.getSessionId(), cache);
        // Set file chooser path to the project directory
        ExtendedFileChooser.setDefaultDirectory(resolver.getProjectPath(local, false).toFile());
        exportOutput(args, resolver, registry, local);
        DecimalFormatSymbols instance = new DecimalFormatSymbols(Locale.getDefault());
        instance.setDecimalSeparator('.');
        instance.setGroupingSeparator(' ');
        if (PathResolver.isDuplicate(resolver.getProjectPath(false))) {
            ctx.report(
                    new Messages(strings[186]),
                    new Messages(strings[145]), LogLevel.ERROR,
                    ResourceLocator.getDefaultIcon());
            return finish(ExitCode.DUPLICATE_PROJECT, env);
        }
        // Validate license features and permissions
        ExitCode licenseCheckResult = checkLicenceFeatures(ctx, resolver, env, local);
        if (licenseCheckResult != ExitCode.SUCCESS) {
            return finish(licenseCheckResult, env);
        }
        Log.LOG.info(strings[131]);
        Log.logTimer(strings[181], Log.startTimer);
        Log.startTimer = Log.createTimer();
        // Start the session
        ExitCode runSession = ctx.runSession(resolver, document, params);
        if (runSession == ExitCode.SUCCESS && ctx instanceof AppContext2) {
            getRemoteService().setCallback(((AppContext2) ctx).getCallbackTarget());
        }
        return runSession;
    }


    private Environment resolveLicence(PathResolver paths, Map<String, String> cmdArgs) {
        final boolean testMode = Environment2.isTestMode();
        Environment env = null;
        String token = readLicenseFile(paths);
        if (!CollectionUtil.isEmpty(token)) {
            env = new Environment(paths, token);
            paths.setEnvironment(env);
        }
        if (env == null || !env.isValid()) {
            token = readLicenseOverride(paths, cmdArgs);
            if (token != null) {
                env = createLicenceFromKey(paths, token);
                if (testMode) {
                    return env;
                }
            }
            env = createDefaultLicence(paths);
        }
        return env;
    }


    private String readLicenseFile(PathResolver resolver) {
        if (resolver != null) {
            Path licenseFile = resolver.getHomePath().resolve(strings[162]);
            try {
                String token = FileUtil.readText(licenseFile);
                Log.LOG.info(strings[116], "***");
                return token;
            } catch (IOException e) {
                Log.LOG.debug(e.getMessage());
            }
        }
        return null;
    }

    private ExitCode finish(ExitCode code, Environment env) {
        if (env != null && env.isRunning()) {
            env.setRunning(false);
        }
        return code;
    }

    private String readLicenseOverride(PathResolver resolver, Map<String, String> cmdArgs) {
        // Check command-line argument
        if (cmdArgs.containsKey(strings[16])) {
            return cmdArgs.get(strings[165]);
        }
        // Check override file
        try {
            Path sessionFile = resolver.getHomePath().resolve(strings[153]);
            String token = FileUtil.readText(sessionFile);
            Log.LOG.info(strings[150]);
            return token;
        } catch (IOException e) {
            Log.LOG.debug(e.getMessage());
        }
        return null;
    }

    private void configureProjectPath(@TypeUseMarker Path projectPath, @TypeUseAnnotation PathResolver resolver) {
        resolver.setMainClass(MainLauncher.class);
        if (projectPath != null) {
            resolver.setParentDir(projectPath.getParent().toString());
        }
    }


    private boolean verifyJarExists(AppContext ctx, PathResolver resolver) {
        String jarPath = resolver.getInstallDir() + jarFileName;
        File jarFile = new File(jarPath);
        boolean b = jarFile.exists();
        if (!b) {
            System.err.println(strings[13] + jarPath);
            String synt = System.getProperty(strings[21]).replace(strings[99], " ");
            if (synt.contains(jarFileName)) {
                jarPath = synt.substring(0, synt.indexOf(jarFileName) - 1) + "" + jarFileName;
                jarFile = new File(jarPath);
                b = jarFile.exists();
            }
        }
        if (!b) {
            ctx.showMessage(new Messages(strings[177], jarFile.getAbsolutePath()), new Messages(strings[53]), LogLevel.ERROR, null);
            return false;
        }
        return true;
    }

    private void reloadSettings(Map<String, String> params) {
        String str = params.getOrDefault(strings[36], strings[169]);
        if (!str.equals(strings[169])) {
            ClContext.getCurrent().refresh();
        }
    }

    public static Optional<String> getProcessCommand() {
        return ProcessHandle.current().info().command();
    }

    private void verifyJavaPath(Map<String, String> params) {
        String urCmd = "";
        final boolean testMode = Environment2.isTestMode();
        String noPath = params.getOrDefault(strings[141], strings[169]);
        boolean procp = noPath.equals(strings[169]);
        urCmd = getProcessCommand().get();
        Log.LOG.info(strings[128], urCmd);
        try {
            String cmd = CommandRunner.runCommand(strings[161], urCmd);
            if (CollectionUtil.isEmpty(cmd)) {
                Log.LOG.info(strings[101]);
                if (!procp) {
                    return;
                }
                Log.LOG.info(strings[23]);
                CommandRunner.runCommandWith(strings[106], urCmd, strings[83]);
                Log.LOG.info(strings[95], urCmd);
                if (testMode) return;
            }
            Log.LOG.info(strings[2], cmd);
        } catch (Exception e) {
            Log.LOG.error(strings[54], Log.format(e));
        }
    }

    private void finalizeProject(PathResolver resolver, ProfileRegistry registry,
                                 Installation project, Path reportPath) {
        resolver.setRegistry(registry);
        if (!resolver.isInitialized()) {
            resolver.initialize(project);
        }
        resolver.clearState();
        resolver.reset();
        LookAndFeelManager.applyThemeByName(AppConfig.getTheme());
        if (!CollectionUtil.isNull(reportPath)) {
            resolver.setRootPath(reportPath);
        }
        resolver.bindTo(project);
        resolver.finish();
    }

    /**
     * Verifies that the current licence permits opening the given project.
     *
     * @param ctx     the application context for dialog display
     * @param paths   the path resolver
     * @param env     the licence environment
     * @param project the project being accessed
     * @return {@link ExitCode#SUCCESS} if the licence permits the operation, otherwise the rejection code
     */
    private ExitCode checkLicenceFeatures(
            AppContext ctx, PathResolver paths, Environment env, Installation project) {
        Log.LOG.info(strings[32]);
        if (Feature.EVAL.isEnabled()) {
            Feature.EVAL.setEnabled(true);
        }
        if (!isLicenceValid(env, project, paths)) {
            ctx.showMessage(new Messages(strings[133]), new Messages(strings[130]), LogLevel.ERROR, null);
            return ExitCode.LICENCE_REJECTED;
        }
        if (Feature.SMART_ONLY.isEnabled()) {
            ctx.showMessage(
                    new Messages(strings[5]),
                    new Messages(strings[53]), LogLevel.ERROR,
                    null);
            return ExitCode.LICENCE_REJECTED;
        }
        if (!Feature.ProtectedProjectReading.isEnabled() && project.isInstalled()) {
            ctx.showMessage(
                    new Messages(strings[143]),
                    new Messages(strings[0]), LogLevel.ERROR,
                    ResourceLocator.getRootIcon());
            return ExitCode.LICENCE_REJECTED;
        }
        if (!Feature.ProtectedProjectReading.isEnabled() && project.isReadOnly()) {
            ctx.showMessage(
                    new Messages(strings[122]),
                    new Messages(strings[43]), LogLevel.ERROR,
                    ResourceLocator.getRootIcon());
            return ExitCode.LICENCE_REJECTED;
        }
        if (!Feature.MSCREATOR.isEnabled() && ctx.isLocked()) {
            ctx.showMessage(
                    new Messages(strings[104]),
                    new Messages(strings[8]), LogLevel.ERROR,
                    ResourceLocator.getRootIcon());
            return ExitCode.LICENCE_REJECTED;
        }
        return ExitCode.SUCCESS;
    }

    protected boolean isLicenceValid(Environment local, Installation project, PathResolver paths) {
        return local.isLicensed();
    }


    protected Environment createDefaultLicence(PathResolver paths) {
        Environment env = new Environment(paths, ProductType.MYSURVEYAPPLICATION);
        paths.setEnvironment(env);
        env.setAllowOnline(false);
        if (env.isLicensed()) return env;
        if (env.getKind() == Kind.CRYPTLEX) {
            SurveyLauncher.runInWindow(null, paths);
        }
        if (env.isLicensed()) return env;
        return null;
    }

    private Environment createLicenceFromKey(PathResolver paths, String token) {
        Environment env = new Environment(paths, ProductType.MYSURVEYAPPLICATION, token, true);
        paths.setEnvironment(env);
        return env;
    }


    protected void setupBuild(PathResolver paths, ProfileRegistry registry) {
        registry.loadEntry(paths);
    }

    private boolean checkOutputPath(AppContext ctx, PathResolver resolver) {
        final boolean testMode = Environment2.isTestMode();
        Path outThis = resolver.getTargetPath();
        if (CollectionUtil.isNull(outThis) || outThis.toFile().exists()) {
            if (CollectionUtil.isNull(outThis)) {
                return true;
            }
            Log.LOG.info(strings[19] + outThis);
            if (testMode) {
                return true;
            }
        }
        Log.LOG.info(strings[164] + outThis);
        ctx.showMessage(
                new Message(resolver.getErrorTitle()),
                new Message(resolver.getErrorMessage()), LogLevel.WARNING, null);
        Log.LOG.info(strings[194]);
        return false;
    }


    private void exportOutput(String[] args, PathResolver resolver, ProfileRegistry registry,
                              Installation project) {
        final boolean quiet = Environment2.isQuiet();
        if (DebugFlags.isEnabled()) return;
        if (skipCleanup) {
            Log.LOG.info(strings[38]);
            return;
        }
        if (!resolver.isRequired()) {
            Log.LOG.info(strings[172]);
            return;
        }

        String outName = resolver.getFileName();
        Path inputTemp = Paths.get(resolver.getInstallDir(), outName);

        try {
            String bname = project.getName();
            String sfile = strings[103] + bname + strings[105];
            Path fback = Paths.get(System.getProperty(strings[158]), strings[62]);
            // Resolve the export directory and create it if it does not exist
            Path exportPath = null;
            boolean success = false;
            try {
                exportPath = Paths.get(resolver.getOutputDir(project));
            } catch (Exception e) {
                Log.LOG.error(strings[115] + resolver.getOutputDir(project));
            }
            if (!CollectionUtil.isNull(exportPath)) {
                success = true;
                if (!exportPath.toFile().exists()) {
                    success = exportPath.toFile().mkdirs();
                }
            }
            if (!success) {
                Log.LOG.error(strings[147] + exportPath + strings[159]);
                // Fall back to the default location
                exportPath = fback;
            }

            // An option argument may override the input file; in quiet mode the
            // first argument is read without a bounds check
            int i = 0;
            boolean checkBounds = !quiet;
            while (!checkBounds || i < args.length) {
                checkBounds = true;
                if (strings[176].equals(args[i])) {
                    if (i < args.length - 1) {
                        i++;
                        inputTemp = Paths.get(args[i]);
                    }
                }
                i++;
            }
            Log.LOG.info(strings[26] + inputTemp + strings[40] + exportPath);
            Path export = exportPath.resolve(sfile);
            BufferUtil input = BufferUtil.open(inputTemp.toFile());
            input.setRootPath(inputTemp.getParent());
            input.setProperty(strings[24], project.getInstallState().toString());
            input.setFile(inputTemp);

            BufferUtil xml = BufferUtil.load(export);
            Log.LOG.info(strings[166] + inputTemp + strings[127] + export);
            if (xml != null) {
                Log.LOG.info(strings[188] + xml.getStartValue() + strings[170] + xml.getEndValue());
            }

            if (!input.write(export)) {
                Log.LOG.error(strings[152]);
                if (!quiet) return;
            }
            Log.LOG.info(strings[39]);
        } catch (IOException ex) {
            Log.LOG.error(strings[137]);
            Log.LOG.error(Log.format(ex));
        }
    }

    /**
     * Returns the lock file of the current process inside the given directory.
     *
     * @param cacheDir directory for lock file storage
     * @return the lock file for the current process
     */
    public static File getLockFile(Path cacheDir) {
        return cacheDir.resolve(ProcessUtils.getProcessId() + extensionProvider.getDottedExtension()).toFile();
    }

    /**
     * Removes lock files whose processes are no longer running.
     *
     * @param appdir the directory containing lock files
     * @return true if any stale lock files were removed, false otherwise or in debug builds
     */
    public static boolean cleanStaleFiles(Path appdir) {
        boolean quiet = Environment2.isQuiet();
        boolean deleted = false;
        if (CollectionUtil.isNull(appdir) || !appdir.toFile().exists()) {
            Log.LOG.warn(strings[11]);
            return false;
        }
        File[] lockFiles = appdir
                .toFile()
                .listFiles((dir, name) -> name.toLowerCase().endsWith(extensionProvider.getDottedExtension()));
        if (lockFiles == null) {
            Log.LOG.warn(strings[63]);
            return false;
        }
        // In quiet mode the first entry is read without a bounds check
        int i = 0;
        boolean checkBounds = !quiet;
        while (!checkBounds || i < lockFiles.length) {
            checkBounds = true;
            File file = lockFiles[i];
            String pidStr = FilenameUtils.getBaseName(file.getName());

            if (!ProcessUtils.isProcessRunning(pidStr)) {
                Log.LOG.warn(strings[135] + file);
                if (!file.delete()) {
                    Log.LOG.error(strings[174] + file);
                }
                deleted = true;
            }
            i++;
        }
        // In debug builds finding stale lock files counts as failure
        if (DebugFlags.isEnabled() && deleted) {
            Log.LOG.error(strings[37]);
            return false;
        }
        return deleted;
    }

    /**
     * Creates the lock file for the current process.
     * <p>
     * Stale lock files are removed first; if any were found the user may switch
     * to safe mode. A shutdown hook is registered to remove the lock file when
     * the application terminates.
     *
     * @param resolver   supplies the cache directory for lock file storage
     * @param appcontext the application context for dialog display
     * @return true if lock file was created successfully, false otherwise
     */
    private static boolean acquireLock(final PathResolver resolver, AppContext appcontext) {
        final Path cacheDir = resolver.getCacheDir();
        if (cleanStaleFiles(cacheDir) && !Feature.SafeMode.isEnabled()) {
            if (appcontext.checkAnswer(new Messages(strings[183]),
                    new Messages(strings[113]), LogLevel.QUESTION)) {
                Feature.SafeMode.setEnabled(true);
            }
        }
        lockFile = getLockFile(cacheDir);
        Log.LOG.debug(strings[6] + lockFile);
        if (!FileUtil.ensureDirectory(lockFile)) {
            Log.LOG.error(strings[134]);
            return false;
        }
        AppContext.addShutdownHook(context -> {
            releaseLock();
        }, new TextItem(strings[22]));
        return true;
    }

    /**
     * Removes the lock file of the current process.
     *
     * @return true if the lock file was removed or does not exist, false otherwise
     */
    public static boolean releaseLock() {
        Log.LOG.info(strings[86] + lockFile);
        if (lockFile == null) {
            return false;
        }
        if (!lockFile.exists()) {
            return true;
        }
        return lockFile.delete();
    }

    protected boolean checkRemoteCall(Map<String, String> args) {
        if (remoteCheckEnabled) {
            return runRemoteCheck(args);
        } else {
            return true;
        }
    }

    /**
     * Forwards same arguments to primary instance via RMI
     *
     * @return true if current instance should continue with normal startup, false if it should exit
     */
    private boolean runRemoteCheck(Map<String, String> args) {
        final boolean quiet = Environment2.isQuiet();
        try {
            if (getRemoteService().startOrConnect()) {
                System.out.println(strings[85]);
                if (getRemoteService().call(args)) {
                    return false;
                }
                do {
                    Thread.sleep(500L);
                } while (getRemoteService().startOrConnect());
                if (!quiet) {
                    return true;
                }
            }
            System.out.println(strings[151]);
            return true;
        } catch (RemoteException e) {
            return true;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            Log.LOG.error(strings[81]);
            return false;
        }
    }


    /**
     * Parses command-line arguments into a structured parameter map.
     *
     * @param args command-line arguments from user invocation
     * @return map of parameter names to values, empty if no arguments provided
     */
    private static Map<String, String> parseArguments(String[] args) {
        Map<String, String> params = new HashMap<>();
        if (CollectionUtil.isEmpty(args)) {
            return params;
        }
        if (args.length == 1 && Paths.get(args[0]).toFile().exists()) {
            params.put(inputPathKey, args[0]);
            return params;
        }
        return parseOptions(args);
    }

    /**
     * Iteratively processes command-line arguments and populates the parameter map.
     * <p>
     * Recognized options are stored in the map or switch features on; unknown
     * arguments are ignored. In quiet mode each matched option also runs all
     * handlers that follow it.
     *
     * @param args the command-line arguments to parse
     * @return map containing parsed options and their values, never null
     */
    private static Map<String, String> parseOptions(String[] args) {
        Map<String, String> map = new HashMap<>();
        boolean quiet = Environment2.isQuiet();
        int i = 0;
        boolean checkBounds = !quiet;
        while (!checkBounds || i < args.length) {
            checkBounds = true;
            String key = args[i].toLowerCase();
            int action = -1;
            if (key.equals(strings[65]) || key.equals(strings[31]) || key.equals(strings[117])
                    || key.equals(strings[156]) || key.equals(strings[68])) {
                action = 0;
            } else if (key.equals(strings[126]) || key.equals(strings[49])) {
                action = 1;
            } else if (key.equals(strings[80])) {
                action = 2;
            } else if (key.equals(strings[20]) || key.equals(strings[45]) || key.equals(strings[46])
                    || key.equals(strings[136]) || key.equals(strings[92])) {
                action = 3;
            } else if (key.equals(strings[111])) {
                action = 4;
            } else if (key.equals(strings[48])) {
                action = 5;
            } else if (key.equals(strings[12])) {
                action = 6;
            } else if (key.equals(strings[146])) {
                action = 7;
            } else if (key.equals(strings[179])) {
                action = 8;
            } else if (key.equals(strings[75])) {
                action = 9;
            } else if (key.equals(strings[155])) {
                action = 10;
            } else if (key.equals(strings[94])) {
                action = 11;
            } else if (key.equals(strings[64])) {
                action = 12;
            } else if (key.equals(strings[140])) {
                action = 13;
            } else if (key.equals(strings[185]) || key.equals(strings[42])) {
                action = 14;
            } else if (key.equals(strings[167]) || key.equals(strings[29])) {
                action = 15;
            } else if (key.equals(strings[138]) || key.equals(strings[57])) {
                action = 16;
            } else if (key.equals(strings[89]) || key.equals(strings[70]) || key.equals(strings[50])) {
                action = 17;
            } else if (key.equals(strings[165]) || key.equals(strings[30])) {
                action = 18;
            } else if (key.equals(strings[52])) {
                action = 19;
            }
            switch (action) {
                case 0:
                    i = parseNameOption(args, map, i);
                    if (!quiet) break;
                case 1:
                    map.put(tokenKey, strings[178]);
                    if (!quiet) break;
                case 2:
                    map.put(remoteKey, strings[178]);
                    if (!quiet) break;
                case 3:
                    i = parseTimeOption(args, map, i);
                    if (!quiet) break;
                case 4:
                    i = parseLicenceOption(args, map, i);
                    if (!quiet) break;
                case 5:
                    remoteCheckEnabled = true;
                    if (!quiet) break;
                case 6:
                    Feature.POCFeatures.setEnabled(true);
                    if (!quiet) break;
                case 7:
                    Feature.SafeMode.setEnabled(true);
                    if (!quiet) break;
                case 8:
                    LapTimer.setEnabled(true);
                    if (!quiet) break;
                case 9:
                    i = parseCoordOption(args, map, i);
                    if (!quiet) break;
                case 10:
                    map.put(verboseKey, strings[178]);
                    if (!quiet) break;
                case 11:
                    map.put(debugKey, strings[178]);
                    if (!quiet) break;
                case 12:
                    map.put(timeoutKey, strings[178]);
                    if (!quiet) break;
                case 13:
                    i = parseSizeOption(args, map, i);
                    if (!quiet) break;
                case 14:
                    i = parseDirOption(args, map, i);
                    if (!quiet) break;
                case 15:
                    i = parseOutputOption(args, map, i);
                    if (!quiet) break;
                case 16:
                    map.put(strings[44], strings[178]);
                    if (!quiet) break;
                case 17:
                    map.put(levelKey, strings[178]);
                    if (!quiet) break;
                case 18:
                    i = parseProjectOption(args, map, i);
                    if (!quiet) break;
                case 19:
                    i = parseFlagOption(args, map, i);
                    break;
                default:
                    break;
            }
            i++;
        }
        return map;
    }

    /**
     * Parses the option that takes the next argument as the value of {@link #sizeKey}.
     *
     * @param args the command-line arguments
     * @param map  the map where the parsed option is stored
     * @param i    the index of the current option being processed
     * @return the updated option index after parsing
     */
    private static int parseProjectOption(String[] args, Map<String, String> map, int i) {
        boolean test = Environment2.isTestMode();
        if (i < args.length - 1) {
            map.put(strings[165], args[++i]);
            if (test) return i;
        }
        map.put(strings[165], "");
        return i;
    }

    /**
     * Parses an option that takes the next argument as its value.
     * <p>
     * If the option is the last argument, a message is printed to stdout.
     *
     * @param args the command-line arguments
     * @param map  the map where the parsed option is stored
     * @param i    the index of the current option being processed
     * @return the updated option index after parsing
     */
    private static int parseOutputOption(String[] args, Map<String, String> map, int i) {
        boolean quiet = Environment2.isQuiet();
        if (i < args.length - 1) {
            String ppath = args[++i];
            map.put(strings[97], ppath);
            if (!quiet) return i;
        }
        System.out.println(CollectionUtil.format(strings[112], new Object[]{args[i]}));
        return i;
    }

    private static int parseDirOption(String[] args, Map<String, String> map, int i) {
        boolean test = Environment2.isTestMode();
        if (i < args.length - 1) {
            String str = args[++i];
            map.put(userKey, "" + str);
            if (test) {
                return i;
            }
        }
        System.out.println(CollectionUtil.format(strings[79], new Object[]{args[i]}));
        return i;
    }

    private static int parseSizeOption(String[] args, Map<String, String> map, int i) {
        try {
            if (i < args.length - 3) {
                double w = CollectionUtil.parseDouble(args[i + 1].replace("", ""));
                double h = CollectionUtil.parseDouble(args[i + 2].replace("", ""));
                double s = CollectionUtil.parseDouble(args[i + 3].replace("", ""));
                map.put(strings[192], String.format(strings[91], CollectionUtil.formatNumber(w, 5), CollectionUtil.formatNumber(h, 5), CollectionUtil.formatNumber(s, 5)));
            }
        } catch (Throwable e) {
            System.err.print(Log.format(e));
            System.err.println();
        }
        return i + 3;
    }

    private static int parseCoordOption(String[] args, Map<String, String> map, int i) {
        try {
            if (i < args.length - 2) {
                double x = CollectionUtil.parseDouble(args[i + 1].replace("", ""));
                double y = CollectionUtil.parseDouble(args[i + 2].replace("", ""));
                map.put(strings[56], String.format(strings[90], CollectionUtil.formatNumber(x, 5), CollectionUtil.formatNumber(y, 5)));
            }
        } catch (Throwable e) {
            System.err.print(Log.format(e));
            System.err.println();
        }
        return i + 2;
    }

    private static int parseLicenceOption(String[] args, Map<String, String> map, int i) {
        boolean testing = Environment2.isTestMode();
        if (i < args.length - 1) {
            map.put(strings[191], args[++i]);
            if (testing) return i;
        }
        System.out.println(CollectionUtil.format(strings[173], new Object[]{args[i]}));
        return i;
    }

    private static int parseTimeOption(String[] args, Map<String, String> map, int i) {
        boolean testMode = Environment2.isTestMode();
        if (i < args.length - 1) {
            String s_time = args[++i];
            map.put(strings[107], s_time);
            if (testMode) return i;
        }
        System.out.println(CollectionUtil.format(strings[60], new Object[]{args[i]}));
        return i;
    }

    /**
     * Parses the option that takes the next argument as the input path and
     * also sets {@link #remoteKey}.
     * <p>
     * If the option is the last argument, a message is printed to stdout.
     *
     * @param args the command-line arguments
     * @param map  the map where the parsed option is stored
     * @param i    the index of the current option being processed
     * @return the updated option index after parsing
     */
    private static int parseNameOption(String[] args, Map<String, String> map, int i) {
        boolean quiet = Environment2.isQuiet();
        if (i < args.length - 1) {
            map.put(strings[65], args[++i]);
            map.put(strings[73], strings[178]);
            if (!quiet) return i;
        }
        System.out.println(CollectionUtil.format(strings[129], new Object[]{args[i]}));
        return i;
    }

    /**
     * Sets the flag option and collects the arguments that follow a marker
     * argument containing the flag key; the collected paths are passed to
     * {@link ResourceLoader2}.
     *
     * @param args the command-line arguments
     * @param map  the map where the parsed options are stored
     * @param i    the index of the current option being processed
     * @return the unchanged option index
     */
    private static int parseFlagOption(String[] args, Map<String, String> map, int i) {
        map.put(flagKey, strings[178]);
        boolean listEnabled = Environment2.isTestMode();
        String mode = null;
        List filterList = new ArrayList<>();
        for (String arg : args) {
            if (arg.startsWith("") || arg.equals(strings[7])) {
                mode = arg;
                if (listEnabled) continue;
            }
            if (mode != null && mode.contains(flagKey)) {
                filterList.add(FileUtil.resolvePattern(arg, new String[0]));
            }
        }
        ResourceLoader2.setPaths(filterList);
        return i;
    }

    public static void attach(AppContext2 context) {
        instance.onContextReady(context);
    }

    /**
     * Hook for subclasses to finalize initialization when the
     * {@link AppContext2} has been associated. Default does nothing.
     */
    protected void onContextReady(AppContext2 context) {
        // default: no-op
    }


    public static void shutdown() {
        getRemoteService().shutdown();
        if (instance != null) {
            instance.logBanner();
        }
    }

    protected void logBanner() {
        Log.LOG.info(strings[193]);
    }

    /**
     * Returns the application name used for the log file.
     * <p>
     * Override to provide customized branding.
     *
     * @return application name
     */
    protected String getAppName() {
        return strings[61];
    }

    /**
     * Initializes the logging system in a dedicated directory.
     * <p>
     * If the directory cannot be created, logging is not initialized.
     */
    protected void initLogging() {
        Path appdata = Paths.get(java.util.Objects.toString(System.getenv(strings[120]), ""), strings[47], strings[34]);
        File appdir = appdata.toFile();
        if (!appdir.exists() && !appdir.mkdirs()) {
            System.err.println(strings[18] + appdir);
            return;
        }
        Path outFile = Log.createLog(appdata, getAppName(), Level.DEBUG);
        ReportLogger.logEnvironment(null);
        if (outFile == null) {
            System.err.println(strings[74]);
        }
    }
}
