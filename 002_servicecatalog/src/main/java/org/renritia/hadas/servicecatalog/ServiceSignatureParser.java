/*
 * Parses service operation signatures from an ANTLR token stream and passes each one to a
 * ServiceCatalog. catalog() requires one or more operationDefinition matches and then EOF. Each
 * definition reads a kind keyword, a name, ':', a result type and a parenthesised parameterList,
 * and that list is built from repeated parameter() calls. Every rule pushes a follow set before it
 * calls a sub-rule and pops state._fsp afterwards, so the runtime's recovery stack stays balanced.
 * Errors are reported and recovered inside the rule that raised them, so the caller carries on
 * with whatever partial result exists.
 */
package org.renritia.hadas.servicecatalog;

import java.util.ArrayList;
import java.util.List;

import org.antlr.runtime.BitSet;
import org.antlr.runtime.EarlyExitException;
import org.antlr.runtime.MismatchedSetException;
import org.antlr.runtime.Parser;
import org.antlr.runtime.RecognitionException;
import org.antlr.runtime.RecognizerSharedState;
import org.antlr.runtime.Token;
import org.antlr.runtime.TokenStream;

public class ServiceSignatureParser extends Parser {
	/**
	 * Indexed by token type, so type 14 names "':'" and type 19 names "'!'". The runtime reads
	 * these through getTokenNames when it builds error messages.
	 */
	public static final String[] tokenNames = new String[] { "<invalid>",
			"<EOR>", "<DOWN>", "<UP>", "RELATION", "FUNCTION", "STRING",
			"INT", "REAL", "ID", "LETTER", "DIGIT", "WS", "SL_COMMENT",
			"':'", "'('", "','", "')'", "'?'", "'!'" };

	public static final int EOF = -1;

	/**
	 * T__14 through T__19 are the punctuation tokens ':', '(', ',', ')', '?' and '!', matching
	 * their indices in tokenNames.
	 */
	public static final int T__19 = 19;

	public static final int T__16 = 16;

	public static final int T__15 = 15;

	public static final int T__18 = 18;

	public static final int T__17 = 17;

	public static final int T__14 = 14;

	public static final int RELATION = 4;

	public static final int FUNCTION = 5;

	public static final int STRING = 6;

	public static final int INT = 7;

	public static final int REAL = 8;

	public static final int ID = 9;

	public static final int LETTER = 10;

	public static final int DIGIT = 11;

	public static final int WS = 12;

	public static final int SL_COMMENT = 13;

	public ServiceSignatureParser(TokenStream input) {
		this(input, new RecognizerSharedState());
	}

	public ServiceSignatureParser(TokenStream input,
			RecognizerSharedState state) {
		super(input, state);

	}

	public String[] getTokenNames() {
		return tokenNames;
	}

	public String getGrammarFileName() {
		return "C:\\Documents and Settings\\devuser\\HybridQPWorkspace\\ServiceCatalog2\\ServiceSignature.g";
	}

	/**
	 * Only the constructor that takes a ServiceCatalog sets this field, and operationDefinition
	 * calls processOpDef on it for every definition it parses.
	 */
	ServiceCatalog catalog;

	public ServiceSignatureParser(TokenStream input, ServiceCatalog catalog) {
		this(input);
		this.catalog = catalog;
	}

	// $ANTLR start "catalog"
	// catalog : ( operationDefinition )+ EOF ;
	public final void catalog() throws RecognitionException {
		try {
			{
				// ( operationDefinition )+
				int cnt1 = 0;
				// alt1 becomes 1 only when the next token is RELATION (4) or FUNCTION (5). When
				// neither follows the first definition, EarlyExitException is thrown, so input
				// with no definitions fails.
				loop1: do {
					int alt1 = 2;
					int LA1_0 = input.LA(1);

					if (((LA1_0 >= RELATION && LA1_0 <= FUNCTION))) {
						alt1 = 1;
					}

					switch (alt1) {
					case 1:
					{
						pushFollow(FOLLOW_operationDefinition_in_catalog66);
						operationDefinition();

						// Pops the follow set pushed just before the call, keeping the runtime's
						// follow stack balanced.
						state._fsp--;

					}
						break;

					default:
						if (cnt1 >= 1)
							break loop1;
						EarlyExitException eee = new EarlyExitException(1,
								input);
						throw eee;
					}
					cnt1++;
				} while (true);

				// Requiring EOF makes any tokens left after the last definition an error instead
				// of letting them be ignored.
				match(input, EOF, FOLLOW_EOF_in_catalog69);

			}

		} catch (RecognitionException re) {
			// The error is reported and recover() skips tokens, and catalog() then returns
			// normally without rethrowing.
			reportError(re);
			recover(input, re);
		}
		return;
	}

	// $ANTLR end "catalog"

	// $ANTLR start "operationDefinition"
	// operationDefinition : operationkindKeyword ID ':' ID parameterList ;
	public final void operationDefinition() throws RecognitionException {
		Token operationKind = null;
		Token operationName = null;
		Token operationType = null;
		List parameterList = null;

		try {
			{
				operationKind = input.LT(1);
				// The keyword is accepted as a token set, and its raw text becomes the kind passed
				// to processOpDef.
				if (input.LA(1) == RELATION || input.LA(1) == FUNCTION) {
					input.consume();
					state.errorRecovery = false;
				} else {
					MismatchedSetException mse = new MismatchedSetException(
							null, input);
					throw mse;
				}

				// Expects the name ID, then ':' (type 14), then the result-type ID, and the next
				// token must be the '(' that parameterList expects.
				operationName = (Token) match(input, ID,
						FOLLOW_ID_in_operationDefinition94);
				match(input, 14, FOLLOW_14_in_operationDefinition96);
				operationType = (Token) match(input, ID,
						FOLLOW_ID_in_operationDefinition100);
				pushFollow(FOLLOW_parameterList_in_operationDefinition104);
				parameterList = parameterList();

				state._fsp--;

				// Arguments go in the order name, result type, kind text, parameter list.
				catalog.processOpDef(
						operationName != null ? operationName.getText() : null,
						operationType != null ? operationType.getText() : null,
						operationKind != null ? operationKind.getText() : null,
						parameterList);
			}

		} catch (RecognitionException re) {
			// Any mismatch throws before processOpDef is reached, so a malformed definition is
			// never passed to the catalog.
			reportError(re);
			recover(input, re);
		}
		return;
	}

	// $ANTLR end "operationDefinition"

	// $ANTLR start "parameterList"
	// parameterList returns [List parameters] : '(' parameter ( ',' parameter )* ')' ;
	public final List parameterList() throws RecognitionException {
		// The list is created before the try, so even after an error the caller receives a
		// non-null list that may be only partly filled.
		List parameters = new ArrayList();

		Parameter parameter1 = null;

		Parameter parameter2 = null;

		try {
			{
				// '(' (type 15) must be followed by at least one parameter, so "()" is rejected.
				match(input, 15, FOLLOW_15_in_parameterList142);
				pushFollow(FOLLOW_parameter_in_parameterList146);
				parameter1 = parameter();

				state._fsp--;

				parameters.add(parameter1);
				// ( ',' parameter )*
				loop2: do {
					int alt2 = 2;
					int LA2_0 = input.LA(1);

					// The loop repeats only while the next token is ',' (type 16), and each pass
					// adds one more parameter.
					if ((LA2_0 == 16)) {
						alt2 = 1;
					}

					switch (alt2) {
					case 1:
					{
						match(input, 16, FOLLOW_16_in_parameterList150);
						pushFollow(FOLLOW_parameter_in_parameterList154);
						parameter2 = parameter();

						state._fsp--;

						parameters.add(parameter2);

					}
						break;

					default:
						break loop2;
					}
				} while (true);

				// A missing ')' (type 17) is reported here, but the parameters already collected
				// are still returned.
				match(input, 17, FOLLOW_17_in_parameterList159);

			}

		} catch (RecognitionException re) {
			reportError(re);
			recover(input, re);
		}
		return parameters;
	}

	// $ANTLR end "parameterList"

	// $ANTLR start "parameter"
	// parameter returns [Parameter p] : type= ( STRING | INT | REAL ) ID3= ID
	// marker= ( '?' | '!' ) ;
	public final Parameter parameter() throws RecognitionException {
		// Stays null if any step fails before construction, and parameterList adds that null to
		// its list unchanged.
		Parameter p = null;

		Token type = null;
		Token ID3 = null;
		Token marker = null;

		try {
			{
				type = input.LT(1);
				// STRING is 6 and INT..REAL is 7..8, so this accepts token types 6 to 8.
				if (input.LA(1) == STRING || (input.LA(1) >= INT && input.LA(1) <= REAL)) {
					input.consume();
					state.errorRecovery = false;
				} else {
					MismatchedSetException mse = new MismatchedSetException(
							null, input);
					throw mse;
				}

				ID3 = (Token) match(input, ID,
						FOLLOW_ID_in_parameter191);
				marker = input.LT(1);
				// The marker is either '?' (18) or '!' (19), and its text is kept verbatim on the
				// Parameter.
				if ((input.LA(1) >= 18 && input.LA(1) <= 19)) {
					input.consume();
					state.errorRecovery = false;
				} else {
					MismatchedSetException mse = new MismatchedSetException(
							null, input);
					throw mse;
				}

				// Constructor order is name, type text, marker text.
				p = new Parameter(ID3 != null ? ID3.getText() : null,
						type != null ? type.getText() : null,
						marker != null ? marker.getText() : null);
			}

		} catch (RecognitionException re) {
			reportError(re);
			recover(input, re);
		}
		return p;
	}

	// $ANTLR end "parameter"

	public static final BitSet FOLLOW_operationDefinition_in_catalog66 = new BitSet(
			new long[] { 0x0000000000000030L });

	public static final BitSet FOLLOW_EOF_in_catalog69 = new BitSet(
			new long[] { 0x0000000000000002L });

	public static final BitSet FOLLOW_set_in_operationDefinition84 = new BitSet(
			new long[] { 0x0000000000000200L });

	public static final BitSet FOLLOW_ID_in_operationDefinition94 = new BitSet(
			new long[] { 0x0000000000004000L });

	public static final BitSet FOLLOW_14_in_operationDefinition96 = new BitSet(
			new long[] { 0x0000000000000200L });

	public static final BitSet FOLLOW_ID_in_operationDefinition100 = new BitSet(
			new long[] { 0x0000000000008000L });

	public static final BitSet FOLLOW_parameterList_in_operationDefinition104 = new BitSet(
			new long[] { 0x0000000000000002L });

	public static final BitSet FOLLOW_15_in_parameterList142 = new BitSet(
			new long[] { 0x00000000000001C0L });

	public static final BitSet FOLLOW_parameter_in_parameterList146 = new BitSet(
			new long[] { 0x0000000000030000L });

	public static final BitSet FOLLOW_16_in_parameterList150 = new BitSet(
			new long[] { 0x00000000000001C0L });

	public static final BitSet FOLLOW_parameter_in_parameterList154 = new BitSet(
			new long[] { 0x0000000000030000L });

	public static final BitSet FOLLOW_17_in_parameterList159= new BitSet(
			new long[] { 0x0000000000000002L });

	public static final BitSet FOLLOW_set_in_parameter176 = new BitSet(
			new long[] { 0x0000000000000200L });

	public static final BitSet FOLLOW_ID_in_parameter191 = new BitSet(
			new long[] { 0x00000000000C0000L });

	public static final BitSet FOLLOW_set_in_parameter195 = new BitSet(
			new long[] { 0x0000000000000002L });

}
