/*
 * A JUnit runner that gives each test method a Robolectric sandbox of its own by making the
 * class-loader configuration differ for every method.
 */
package veltetec.eoutreach;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Runs each test of a class in a Robolectric sandbox of its own, as a new process of the app on a device: the
 * app's statics (its controller, the session flag of its managers, the LocalBroadcastManager and its receivers)
 * start anew for each test instead of carrying the previous test's app into the next one.
 */
public class NewProcessPerTest extends RobolectricTestRunner {

	public NewProcessPerTest(Class<?> testClass) throws InitializationError {
		super(testClass);
	}

	/** Robolectric keeps one sandbox per class-loader configuration: a configuration of the test's own gives it its own. */
	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		// The extra entry names no real class, for example
		// "veltetec.eoutreach.attachment.ChallengeAttachmentTest#pickedChallengeBecomesTheAttachment".
		// So it changes what is loaded for nothing and only makes the configuration unique to the
		// method.
		return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
				.doNotAcquireClass(method.getDeclaringClass().getName() + "#" + method.getName()).build();
	}
}
