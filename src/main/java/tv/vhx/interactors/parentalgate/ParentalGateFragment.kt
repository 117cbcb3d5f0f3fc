/*
 * Runs the parental gate dialog over a view binding. Each question draws two factors and fills
 * four buttons, in shuffled order, with their product and three distinct wrong values. A right tap
 * posts an empty fragment result under the key given to newInstance and dismisses the dialog. A
 * wrong tap swaps the question container for the wrong-answer one, until try again asks a new
 * question.
 */
package tv.vhx.interactors.parentalgate

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.core.view.isVisible
import androidx.fragment.app.DialogFragment
import kotlin.random.Random
import tv.vhx.R
import tv.vhx.databinding.FragmentParentalGateBinding

/**
 * The parental gate: a multiplication question with four options. A right answer reports the
 * result under the request key and closes the gate; a wrong one shows the wrong-answer message,
 * whose try again asks a new question.
 */
class ParentalGateFragment : DialogFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = FragmentParentalGateBinding.inflate(inflater, container, false)
        binding.titleTextView.setText(R.string.parental_gate_title)
        binding.tv01.setText(R.string.parental_gate_instructions)
        binding.wrongAnswerTextView.setText(R.string.parental_gate_wrong_answer)
        binding.tryAgainTextView.setText(R.string.parental_gate_try_again)
        binding.tryAgainTextView.setOnClickListener { ask(binding) }
        ask(binding)
        return binding.root
    }

    private fun ask(binding: FragmentParentalGateBinding) {
        // The upper bound of nextInt is exclusive, so factors run from 2 to 9 and the product from
        // 4 to 81, the same range the wrong options are drawn from.
        val a = Random.nextInt(2, 10)
        val b = Random.nextInt(2, 10)
        // The sequence is endless but lazy; dropping the product and repeats before take(3) gives
        // three distinct wrong values, so for 7 × 6 no button but the right one shows 42.
        val wrongOptions = generateSequence { Random.nextInt(4, 82) }.filter { it != a * b }.distinct().take(3)
        val options = (wrongOptions + (a * b)).toList().shuffled()
        binding.tvQuestion.text = getString(R.string.parental_gate_question, a, b)
        listOf(binding.option01Button, binding.option02Button, binding.option03Button, binding.option04Button)
            .zip(options) { button, option ->
                button.text = option.toString()
                button.setOnClickListener { onAnswer(binding, option == a * b) }
            }
        binding.questionsContainer.isVisible = true
        binding.wrongAnswerContainer.isVisible = false
    }

    private fun onAnswer(binding: FragmentParentalGateBinding, isRight: Boolean) {
        if (isRight) {
            // Needs the request key argument that newInstance sets.
            parentFragmentManager.setFragmentResult(requireArguments().getString(REQUEST_KEY)!!, Bundle.EMPTY)
            dismiss()
        } else {
            binding.questionsContainer.isVisible = false
            binding.wrongAnswerContainer.isVisible = true
        }
    }

    companion object {
        private const val REQUEST_KEY = "request_key"

        fun newInstance(requestKey: String) = ParentalGateFragment().apply { arguments = bundleOf(REQUEST_KEY to requestKey) }
    }
}
