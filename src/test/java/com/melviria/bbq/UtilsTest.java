/*
 * Checks Utils helpers directly: randomNumbers, reading the bundled "usa" pack from the assets,
 * reading a bought pack from its folder in external storage, and that the theme picked on the
 * colors screen is the one loading starts with. JUnit creates a new instance for each test, so
 * utils and context are fresh every time.
 */
package com.melviria.bbq;

import static com.melviria.bbq.BBQHost.launch;
import static com.melviria.bbq.BBQHost.next;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Environment;
import android.widget.ImageView;

import com.melviria.bbq.usa.google.R;
import com.melviria.bbq.utils.QuizProperties;
import com.melviria.bbq.utils.QuizQuestionProperties;
import com.melviria.bbq.utils.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashSet;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class UtilsTest extends AppTest {
	private final Utils utils = new Utils();
	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void randomNumbersAreDifferentAndBelowTheBound() {
		// Repeated because the output is random; one pass could succeed by chance.
		for (int i = 0; i < 20; i++) {
			HashSet<Integer> numbers = new HashSet<Integer>();
			for (int n : utils.randomNumbers(3, 3)) {
				numbers.add(n);
			}
			// The set equals {0, 1, 2} only if the three numbers are distinct and below 3; a
			// duplicate would leave the set short.
			assertEquals(new HashSet<Integer>(java.util.Arrays.asList(0, 1, 2)), numbers);
		}
	}

	@Test
	public void theBundledPackIsReadFromTheAssets() {
		ArrayList<QuizProperties> quizes = utils.readQuizContents(context, "usa");
		// The bundled pack holds three quizzes; only the first is checked in detail.
		assertEquals(3, quizes.size());
		QuizProperties quiz = quizes.get(0);
		assertEquals(3, quiz.getQuestCount());
		assertEquals("logo.png", quiz.getLogo());

		ArrayList<QuizQuestionProperties> questions = utils.readQuizQuestion(context, quiz.getId(), "usa");
		assertEquals(3, questions.size());
		// Each question has four answers, one for each answer button.
		assertEquals(4, questions.get(0).getAnswers().length);
	}

	@Test
	public void aBoughtPackIsReadFromItsUnzipFolder() throws Exception {
		// The folder under quizes (7) becomes the quiz id, and "usa.test" is the pack id passed to
		// the readers.
		File quiz = new File(Environment.getExternalStorageDirectory(),
				"/Android/data/com.melviria.bbq.usa/files/usa.test/quizes/7/quiz.txt");
		quiz.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(quiz);
		// A title line, a description line and a logo line, then one question per line: the
		// question, four answers and the 1-based right answer, separated by tabs.
		out.write("Title\nDescription\nlogo.png\nQ?\ta\tb\tc\td\t3\n".getBytes("UTF-8"));
		out.close();

		QuizProperties only = utils.readQuizContents(context, "usa.test").get(0);
		assertEquals(7, only.getId());
		assertEquals("Title", only.getTitle());
		assertEquals("Description", only.getDescription());
		// One question line gives a count of 1.
		assertEquals(1, only.getQuestCount());
		QuizQuestionProperties question = utils.readQuizQuestion(context, 7, "usa.test").get(0);
		assertEquals("Q?", question.getQuestion());
		// The right answer 3 maps to index 2, which holds "c".
		assertEquals("c", question.getAnswers()[question.getRightAnswer() - 1]);
	}

	@Test
	public void aThemePickedInColorsIsWhatLoadingStartsWithNextTime() throws Exception {
		BBQHome home = launch();
		home.findViewById(R.id.button2).performClick();
		next(home, BBQColors.class).findViewById(R.id.imgValentinePreview).performClick();

		// Resetting to 0 means the 1 read back below can only come from the saved choice.
		Utils.sTheme = 0;
		BBQLoading loading = Robolectric.buildActivity(BBQLoading.class).setup().get();
		assertEquals(1, Utils.sTheme);
		assertEquals(R.drawable.valentine_question_mark,
				shadowOf(((ImageView) loading.findViewById(R.id.mark1)).getDrawable()).getCreatedFromResId());
	}
}
